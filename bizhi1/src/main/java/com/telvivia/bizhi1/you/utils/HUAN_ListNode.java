/*
 * A node of a singly linked list of floats that may be closed into a ring; findByNum walks forward
 * from this node to the first node whose value is exactly equal.
 */
package com.telvivia.bizhi1.you.utils;

public class HUAN_ListNode {

    public float num;
    public HUAN_ListNode next;

    public HUAN_ListNode(float value) {
        num = value;
    }

    public HUAN_ListNode(float value, HUAN_ListNode nextNode) {
        num = value;
        next = nextNode;
    }

    public HUAN_ListNode findByNum(float value) {
        HUAN_ListNode node = this;
        while (node != null) {
            if (node.num == value) {
                return node;
            }
            node = node.next;
            // Checked after each step, so a circular list stops after one full lap and returns
            // null instead of cycling forever.
            if (node == this) {
                return null; // loop back.
            }
        }
        return node;
    }

}

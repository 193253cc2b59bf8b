// Stand-in for SwipeBackFragment's SwipeBackLayout (see SwipeBackActivity): the swipe-back
// settings of one activity, with no gesture of its own.
package me.yokeyword.swipebackfragment;

public class SwipeBackLayout {
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;

    public enum EdgeLevel {
        MAX, MIN, MED
    }

    boolean enableGesture = true;
    int edgeOrientation = EDGE_LEFT;
    EdgeLevel edgeLevel = EdgeLevel.MIN;

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void setEdgeOrientation(int orientation) {
        edgeOrientation = orientation;
    }

    public void setEdgeLevel(EdgeLevel edgeLevel) {
        this.edgeLevel = edgeLevel;
    }
}

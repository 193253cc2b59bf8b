package com.telvivia.bizhi1.pub.view;

/**
 * One option of a HUAN_DropdownButton: its name and its rank r from the server. Options sort by
 * rank, lowest first; a rank that is not a number goes last.
 */
public class HUAN_DropBean implements Comparable<HUAN_DropBean> {
    private final String name;
    private String r;

    public HUAN_DropBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setR(String r) {
        this.r = r;
    }

    private double rank() {
        try {
            return Double.parseDouble(r);
        } catch (Exception e) {
            return Double.MAX_VALUE;
        }
    }

    @Override
    public int compareTo(HUAN_DropBean other) {
        return Double.compare(rank(), other.rank());
    }
}

package com.garvotec.eggplant.model.entity;

import java.util.List;

/**
 * The chapters of a comic the user has bought, and the user's VIP level.
 */
public class BoughtEntity {
    private List<Integer> bought;
    private int isVip;

    public List<Integer> getBought() {
        return bought;
    }

    public int getIsVip() {
        return isVip;
    }
}

/*
 * Gson-mapped recharge order whose number, state, time and cash are all kept as strings, read as
 * received and never parsed here.
 */
package com.garvotec.eggplant.model.entity;

/**
 * A recharge order, as the server words it.
 */
public class RechangeRecordEntity {
    private String orderNumber;
    private String orderState;
    private String orderAddTime;
    private String orderCash;

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getOrderState() {
        return orderState;
    }

    public String getOrderAddTime() {
        return orderAddTime;
    }

    public String getOrderCash() {
        return orderCash;
    }
}

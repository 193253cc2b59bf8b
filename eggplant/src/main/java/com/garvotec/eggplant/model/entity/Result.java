package com.garvotec.eggplant.model.entity;

/**
 * The server's answer: code 0 with data, or another code with a message.
 */
public class Result<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}

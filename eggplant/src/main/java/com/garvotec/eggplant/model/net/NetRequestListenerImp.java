package com.garvotec.eggplant.model.net;

/**
 * What a caller does with a request's answer: success gets an answer with code 0; failed gets the
 * server's code and message, or -1 when the request itself failed.
 */
public abstract class NetRequestListenerImp<T> {

    public abstract void success(T data);

    public void failed(int code, String msg) {
    }
}

/*
 * Success-or-failure wrapper keyed on a boolean flag and an ErrorCode instead of a number.
 * create() starts it as a failure, and only setVal turns it into a success that carries a value.
 */
package com.ixmefen.yuyinhongbaotools.api.proto;

import com.ixmefen.yuyinhongbaotools.api.callbacklistener.ErrorCode;

import java.io.Serializable;

public class ZSResult<T> implements Serializable {

    public static final long serialVersionUID = 5616070434977448606L;

    public boolean succ = false;
    public T value;
    /**
     * Has no setter, so it is filled only by assigning the public field or by deserialization.
     */
    public ErrorCode errorCode;

    public ZSResult(boolean succ) {
        this.succ = succ;
    }

    public static <W> ZSResult<W> create() {
        return new ZSResult<>(false);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public T getValue() {
        return value;
    }

    public boolean isSucc() {
        return succ;
    }

    public ZSResult<T> setVal(T val) {
        this.succ = true;
        this.value = val;
        return this;
    }

    public T value() {
        return this.value;
    }
}

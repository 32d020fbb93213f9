/*
 * Wraps a server reply as an error number, a message and a typed payload, where errno 0 means
 * success. The reply comes either from Gson filling the public fields, or from create() followed
 * by setVal, which returns the same object so calls can be chained.
 */
package com.ixmefen.yuyinhongbaotools.api.proto;

import java.io.Serializable;

public class Result<T> implements Serializable {
    public static final long serialVersionUID = 5616070434977448606L;

    public int errno;
    /**
     * This default message stays in place even when the constructor or setErrno sets a nonzero
     * errno, until setErrmsg replaces it.
     */
    public String errmsg = "成功";
    public T data;

    public Result(int errno) {
        this.errno = errno;
    }

    public static <W> Result<W> create() {
        return new Result<>(0);
    }

    public T getData() {
        return data;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public int getErrno() {
        return errno;
    }

    public T getValue() {
        return data;
    }

    public boolean isSucc() {
        return this.errno == 0;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public Result<T> setVal(T val) {
        this.errno = 0;
        this.data = val;
        return this;
    }

    public T value() {
        return this.data;
    }
}

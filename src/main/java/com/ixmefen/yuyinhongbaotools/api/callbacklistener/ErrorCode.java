/*
 * A serializable pair of numeric code and message passed to error callbacks; the callback
 * listeners use -1 for network failures.
 */
package com.ixmefen.yuyinhongbaotools.api.callbacklistener;

import java.io.Serializable;

public class ErrorCode implements Serializable {
    public int code;
    public String message;

    public ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Sorts a ZSResult answer into success or error. A missing body becomes an error with the HTTP
 * status code and message. A successful result hands on its value. A failed result passes on the
 * server's ErrorCode, or code -1 with an empty message when the server sent none. Network failures
 * also end as code -1 with the exception's message.
 */
package com.ixmefen.yuyinhongbaotools.api.callbacklistener;

import com.ixmefen.yuyinhongbaotools.api.proto.ZSResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * {@link PKBaseCallBackListener} for answers in the {@link ZSResult} shape.
 */
public abstract class ZSBaseCallBackListener<T> implements Callback<ZSResult<T>> {

    public abstract void onOKResponse(T response);

    public abstract void onServerErrorResponse(ErrorCode errorCode);

    @Override
    public void onResponse(Call<ZSResult<T>> call, Response<ZSResult<T>> response) {
        ZSResult<T> result = response.body();
        if (result == null) {
            onServerErrorResponse(new ErrorCode(response.code(), response.message()));
        } else if (result.isSucc()) {
            onOKResponse(result.getValue());
        } else if (result.getErrorCode() != null) {
            onServerErrorResponse(result.getErrorCode());
        } else {
            onServerErrorResponse(new ErrorCode(-1, ""));
        }
    }

    @Override
    public void onFailure(Call<ZSResult<T>> call, Throwable t) {
        onServerErrorResponse(new ErrorCode(-1, String.valueOf(t.getMessage())));
    }
}

package com.ixmefen.yuyinhongbaotools.api.callbacklistener;

import com.ixmefen.yuyinhongbaotools.api.proto.Result;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands on the data of a successful {@link Result}; a server error, an HTTP error or a network
 * failure ends in {@link #onServerErrorResponse(ErrorCode)}.
 */
public abstract class PKBaseCallBackListener<T> implements Callback<Result<T>> {

    public abstract void onOKResponse(T response);

    public abstract void onServerErrorResponse(ErrorCode errorCode);

    @Override
    public void onResponse(Call<Result<T>> call, Response<Result<T>> response) {
        Result<T> result = response.body();
        if (result == null) {
            onServerErrorResponse(new ErrorCode(response.code(), response.message()));
        } else if (result.isSucc()) {
            onOKResponse(result.getData());
        } else {
            onServerErrorResponse(new ErrorCode(result.getErrno(), result.getErrmsg()));
        }
    }

    @Override
    public void onFailure(Call<Result<T>> call, Throwable t) {
        onServerErrorResponse(new ErrorCode(-1, String.valueOf(t.getMessage())));
    }
}

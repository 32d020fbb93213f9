/*
 * Declares the two update endpoints as Retrofit calls that return the Result and ZSResult
 * wrappers.
 */
package com.ixmefen.yuyinhongbaotools.api.update;

import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoUpdateConfigDTO;
import com.ixmefen.yuyinhongbaotools.api.dto.UpdateDTO;
import com.ixmefen.yuyinhongbaotools.api.proto.Result;
import com.ixmefen.yuyinhongbaotools.api.proto.ZSResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UpgradeModuleAPI {

    @GET("/app/tiantian/channel_update_config")
    Call<Result<HongbaoUpdateConfigDTO>> getHongbaoUpdateConfig();

    /**
     * With no leading slash, this path resolves under the base URL's own path, while the slashed
     * path above resolves from the host root.
     */
    @GET("app/apps/upgrade")
    Call<ZSResult<UpdateDTO>> update(@Query("platform") long platform, @Query("version") long version, @Query("fixId") long appId);
}

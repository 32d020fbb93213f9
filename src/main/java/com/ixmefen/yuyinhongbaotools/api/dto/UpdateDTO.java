/*
 * An offered update: its download url, version name, an md5 string, memo text, and the flags force
 * and recommend.
 */
package com.ixmefen.yuyinhongbaotools.api.dto;

public class UpdateDTO {
    public String url;
    public String versionName;
    public String md5;
    public String memo;
    public boolean force;
    public boolean recommend;

    public String getUrl() {
        return url;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getMd5() {
        return md5;
    }

    public String getMemo() {
        return memo;
    }

    public boolean isForce() {
        return force;
    }

    public boolean isRecommend() {
        return recommend;
    }
}

/*
 * The user as the server returns it; VipManager treats an empty openId as signed out and reads
 * only vip for VIP state.
 */
package com.ixmefen.yuyinhongbaotools.api.dto;

public class HongbaoUserDTO {
    public long id;
    public String openId;
    public String userNick;
    public String mobile;
    public boolean vip;

    public long getId() {
        return id;
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isVip() {
        return vip;
    }
}

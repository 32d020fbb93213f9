/*
 * The proxy code and the user's openId, as the account-binding answer gives them.
 */
package com.ixmefen.yuyinhongbaotools.api.dto;

public class HongbaoProxyInfoDTO {
    public String proxyCode;
    public String openId;
}

/*
 * Proxy data that holds only the proxy code.
 */
package com.ixmefen.yuyinhongbaotools.api.dto;

public class ProxyInfoDTO {
    public String proxyCode;
}

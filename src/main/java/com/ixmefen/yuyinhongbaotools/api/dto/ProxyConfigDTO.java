/*
 * The proxy fee config: the fee as text and two whole-number percentages.
 */
package com.ixmefen.yuyinhongbaotools.api.dto;

public class ProxyConfigDTO {
    public String proxyPayFee;
    public int earnPercent;
    public int payDiscountPercent;
}

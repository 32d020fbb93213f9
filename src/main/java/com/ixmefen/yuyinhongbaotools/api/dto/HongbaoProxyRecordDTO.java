/*
 * One proxy reward record, with its reward amount kept as text.
 */
package com.ixmefen.yuyinhongbaotools.api.dto;

public class HongbaoProxyRecordDTO {
    public String rewardFee;
}

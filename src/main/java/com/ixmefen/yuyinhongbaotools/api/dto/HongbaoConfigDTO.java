/*
 * The server's hongbao config: whether an activity is on, and a new-user price as text.
 */
package com.ixmefen.yuyinhongbaotools.api.dto;

public class HongbaoConfigDTO {
    public boolean nowActivity;
    public String newUserActivityPrice;

    public boolean isNowActivity() {
        return nowActivity;
    }
}

/*
 * The VIP config: the customer service text and four plan strings, one in each plan field.
 */
package com.ixmefen.yuyinhongbaotools.api.dto;

public class VIPConfigDTO {
    public String customerService;
    public String oneMonth;
    public String sixMonth;
    public String oneYear;
    public String forErver;

    public String getCustomerService() {
        return customerService;
    }
}

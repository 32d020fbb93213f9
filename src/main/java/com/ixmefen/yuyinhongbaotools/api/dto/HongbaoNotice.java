/*
 * A notice from the server that holds only its text content.
 */
package com.ixmefen.yuyinhongbaotools.api.dto;

public class HongbaoNotice {
    public String content;
}

/*
 * An update config that carries only a version name as text.
 */
package com.ixmefen.yuyinhongbaotools.api.dto;

public class HongbaoUpdateConfigDTO {
    public String versionName;
}

/*
 * Has no fields, so a parsed answer of this type carries no data.
 */
package com.ixmefen.yuyinhongbaotools.api.dto;

public class OrderBackDTO {
}

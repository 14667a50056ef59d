/*
 * Stand-in for the Baidu account (passport) SDK's WebRegDTO, which can't be had here: what the
 * registration page is opened with.
 */
package com.baidu.sapi2.dto;

import java.util.List;

public class WebRegDTO {
    public String regType;
    public List<PassNameValuePair> extraParams;
}

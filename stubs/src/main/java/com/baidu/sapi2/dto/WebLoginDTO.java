/*
 * Stand-in for the Baidu account (passport) SDK's WebLoginDTO, which can't be had here: what the
 * login page is opened with.
 */
package com.baidu.sapi2.dto;

import java.util.List;

public class WebLoginDTO {
    public String loginType;
    public List<PassNameValuePair> extraParams;
}

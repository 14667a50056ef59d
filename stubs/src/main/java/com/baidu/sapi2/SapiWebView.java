/*
 * Stand-in for the Baidu account (passport) SDK's SapiWebView, which can't be had here; only its
 * extra for the login and registration pages is used.
 */
package com.baidu.sapi2;

import com.baidu.sapi2.dto.PassNameValuePair;

public class SapiWebView {

    /** Lets the pages take phone numbers from outside mainland China. */
    public static final PassNameValuePair EXTRA_SUPPORT_OVERSEAS_PHONE_NUMBER =
            new PassNameValuePair("overseas", "1");
}

/*
 * Stand-in for the Baidu account (passport) SDK's PassNameValuePair, which can't be had here: one
 * extra parameter for the login or registration page.
 */
package com.baidu.sapi2.dto;

public class PassNameValuePair {
    public final String name;
    public final String value;

    public PassNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}

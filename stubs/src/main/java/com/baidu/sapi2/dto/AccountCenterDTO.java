/*
 * Stand-in for the Baidu account (passport) SDK's AccountCenterDTO, which can't be had here: what
 * the account center page is opened with.
 */
package com.baidu.sapi2.dto;

public class AccountCenterDTO {
    public String bduss;
}

/*
 * Stand-in for the Baidu account (passport) SDK's LoginShareStrategy, which can't be had here: whether apps share one login.
 */
package com.baidu.sapi2.utils.enums;

public enum LoginShareStrategy {
    DISABLED
}

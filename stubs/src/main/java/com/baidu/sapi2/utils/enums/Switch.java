/*
 * Stand-in for the Baidu account (passport) SDK's Switch, which can't be had here: an on/off setting.
 */
package com.baidu.sapi2.utils.enums;

public enum Switch {
    ON
}

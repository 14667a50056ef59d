/*
 * Stand-in for the Baidu account (passport) SDK's BindType, which can't be had here: how social accounts are bound.
 */
package com.baidu.sapi2.utils.enums;

public enum BindType {
    EXPLICIT
}

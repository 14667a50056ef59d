/*
 * Stand-in for the Baidu account (passport) SDK's Language, which can't be had here: the language of the passport pages.
 */
package com.baidu.sapi2.utils.enums;

public enum Language {
    CHINESE, ENGLISH
}

/*
 * Stand-in for the Baidu account (passport) SDK's TplStokenResult, which can't be had here.
 */
package com.baidu.sapi2.result;

public class TplStokenResult extends SapiResult {
}

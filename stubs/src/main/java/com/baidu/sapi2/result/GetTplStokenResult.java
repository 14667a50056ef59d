/*
 * Stand-in for the Baidu account (passport) SDK's GetTplStokenResult, which can't be had here:
 * the stokens the service gave, by product (tpl). Without the service the map stays null.
 */
package com.baidu.sapi2.result;

import java.util.Map;

public class GetTplStokenResult extends SapiResult {
    public Map<String, String> tplStokenMap;
}

/*
 * Reuses the com.baidu.hi.wxapi WXEntryActivity unchanged under the debug package.
 */
package com.baidu.hi.debug.wxapi;

public class WXEntryActivity extends com.baidu.hi.wxapi.WXEntryActivity {

}

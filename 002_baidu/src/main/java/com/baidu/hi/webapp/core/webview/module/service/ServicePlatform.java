/*
 * Module name constants added to the JsPlatform contract, available to every class that implements
 * this interface. Each string, such as "mergedMsgs" or "ee.share", is the name of one service
 * module; the first four are grouped apart from the rest.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.webapp.core.webview.module.JsPlatform;

interface ServicePlatform extends JsPlatform {

    String MODULE_HI = "hi";
    String MODULE_APP = "app";
    String MODULE_EE_SHARE = "ee.share";
    String MODULE_EE_SESSION = "ee.session";

    String MODULE_ACCOUNT = "account";
    String MODULE_CHARATER = "character";
    String MODULE_COOKIE = "cookie";
    String MODULE_LUCKYMONEY = "luckymoney";
    String MODULE_CHANNEL = "channel";
    String MODULE_PUBLICACCOUNT = "publicaccount";
    String MODULE_NOTE = "note";
    String MODULE_DB = "db";
    String MODULE_EMAIL = "email";
    String MODULE_TASK = "task";
    String MODULE_SHARE = "share";
    String MODULE_WALLET = "wallet";
    String MODULE_MERGED_MSGS = "mergedMsgs";
    String MODULE_MEETING = "meeting";
}

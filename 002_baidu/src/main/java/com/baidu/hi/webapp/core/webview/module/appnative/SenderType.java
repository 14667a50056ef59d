/*
 * Upload target kinds, passed with each UpLoadListener callback.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

/**
 * Who a picture upload is for: a person, a group or a topic (multi-person chat), or a web page.
 */
public enum SenderType {
    SINGLE,
    GROUP,
    TOPIC,
    WEB_APP
}

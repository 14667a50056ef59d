/*
 * Holds a key and a message as parsed JSON fields, with no checks; either is null when the JSON
 * lacks it.
 */
package com.baidu.hi.webapp.core.webview.presenters;

import com.baidu.hi.BaseEntity;

/**
 * A message one page sends to the pages listening under a key (parsed from the page's JSON).
 */
public class PageMsgFastJson extends BaseEntity {
    private String key;
    private String msg;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

/*
 * Bus event with host, key and message strings; it has getters and setters only, and each field is
 * null until set.
 */
package com.baidu.hi.webapp.core.webview.presenters;

import com.baidu.hi.BaseEvent;

/**
 * Bus event carrying a page message to the other open app pages of the same host.
 */
public class HiAppPageMsgEvent extends BaseEvent {
    private String host;
    /**
     * key and msg travel together, and the event does not check either.
     */
    private String key;
    private String msg;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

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

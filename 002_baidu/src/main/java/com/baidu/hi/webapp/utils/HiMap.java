/*
 * Gives names to the two ways of answering one kept call. sendResult and reply behave the same,
 * and replyEmpty differs only in passing no argument; each goes through success, so the page's
 * success and then complete functions run. sendEvent and update both go through call to the
 * callback function and can repeat.
 */
package com.baidu.hi.webapp.utils;

import com.baidu.hi.jsbridge.module.JBMap;

/**
 * The argument map of one bridge call, kept to answer the page later: a result ends the call
 * (the page's success, then complete function), an event or update goes to the page's callback
 * function and may come many times.
 */
public class HiMap extends BridgeCallHelper {

    public HiMap(JBMap map) {
        super(map);
    }

    /**
     * Answers the call with the value.
     */
    public void sendResult(Object result) {
        success(result);
    }

    /**
     * Answers the call with the content.
     */
    public void reply(Object content) {
        success(content);
    }

    /**
     * Answers the call with no value.
     */
    public void replyEmpty() {
        success();
    }

    /**
     * Hands the page an event of the call; the page may get many.
     */
    public void sendEvent(Object event) {
        call(event);
    }

    /**
     * Hands the page the call's current state (for example its progress); the page may get many.
     */
    public void update(Object state) {
        call(state);
    }
}

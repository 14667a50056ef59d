/*
 * Wraps the argument map of one bridge call and turns it into typed data and answers. Data is read
 * through getDataString, which getDataJson builds on. Answers go through apply, which calls a page
 * function only when the map has that key and yields a callback, so a page that passed no fail
 * function is simply not told. success and fail always end with complete, while notifyResult,
 * notifyError and call leave the call open.
 */
package com.baidu.hi.webapp.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JsObject;

/**
 * Reads the argument map of a bridge call - its "data", and the page's "success", "fail" and
 * "complete" functions - and answers the page through those functions.
 */
public class BridgeCallHelper implements JsFunction<Object>, WebCallback {

    public static final String DATA = "data";
    public static final String SUCCESS = "success";
    public static final String FAIL = "fail";
    public static final String COMPLETE = "complete";
    public static final String CALLBACK = "callback";

    /**
     * May be null; every reader checks it and then returns null or does nothing.
     */
    private final JBMap map;

    public BridgeCallHelper(JBMap map) {
        this.map = map;
    }

    /**
     * @return the call's data as a string: a string as it is, a map or array as JSON, else null
     */
    public String getDataString() {
        if (map == null || !map.hasKey(DATA) || map.isNull(DATA)) {
            return null;
        }
        Object data = map.get(DATA);
        // Page objects become text through their own convertJS; other non-string values become
        // JSON through fastjson, so a number 5 gives "5".
        if (data instanceof JsObject) {
            return ((JsObject) data).convertJS();
        }
        return data instanceof String ? (String) data : JSON.toJSONString(data);
    }

    /**
     * @return the call's data parsed as a JSON object, or null when it is none
     */
    public JSONObject getDataJson() {
        String data = getDataString();
        // parseObject throws on text that is not a JSON object, such as a plain string, and that
        // is not caught here.
        return data == null ? null : JSON.parseObject(data);
    }

    /**
     * @return the call's data when it is a map, else null
     */
    public JBMap getDataMap() {
        if (map == null || !map.hasKey(DATA) || map.isNull(DATA)) {
            return null;
        }
        Object data = map.get(DATA);
        // Unlike getDataString, string or array data gives null here.
        return data instanceof JBMap ? (JBMap) data : null;
    }

    /**
     * Calls the page's success function with the results (none, one, or an array of them as its
     * arguments), then its complete function.
     */
    public void success(Object... results) {
        apply(SUCCESS, results);
        complete();
    }

    /**
     * Calls the page's fail function with the reasons (none, one, or an array of them), then its
     * complete function.
     */
    public void fail(Object... reasons) {
        apply(FAIL, reasons);
        complete();
    }

    public void complete() {
        // Calls complete with an empty argument array.
        apply(COMPLETE);
    }

    /**
     * Calls the page's complete function with the results as its arguments.
     */
    public void complete(Object... results) {
        apply(COMPLETE, results);
    }

    /**
     * Hands a value to the page's callback function; the helper stands as a listener the screen
     * calls each time the event happens.
     */
    @Override
    public void call(Object value) {
        apply(CALLBACK, value);
    }

    /**
     * Hands one result of a long task to the page's success function; the call is not ended.
     */
    @Override
    public void notifyResult(Object... results) {
        apply(SUCCESS, results);
    }

    /**
     * Hands one error of a long task to the page's fail function; the call is not ended.
     */
    @Override
    public void notifyError(Object... reasons) {
        apply(FAIL, reasons);
    }

    /**
     * A missing key and a null callback both end quietly. The varargs reach the callback as its
     * argument array, so success(a, b) calls the page function with a and b.
     */
    private void apply(String key, Object... args) {
        if (map == null || !map.hasKey(key)) {
            return;
        }
        JBCallback callback = map.getCallback(key);
        if (callback != null) {
            callback.apply(args);
        }
    }
}

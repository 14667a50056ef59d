/*
 * A LimitConfig that combines a failure counter with a saved success time. Each result whose code
 * is not allowed uses up one of maxCount tries. Each allowed code saves the time through
 * LimitStore, so isOverLimit blocks until TimeWindowUtil's period has passed. HttpRequestBuilder
 * fills in the url, the count and the creation time, and attaches a PreferenceLimitStore.
 */
package com.baidu.hi.net.lowreq;

import android.support.annotation.NonNull;

import com.baidu.hi.widget.showcase.TimeWindowUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest implements LimitConfig {

    LimitStore store;
    /**
     * 用于保存url地址
     */
    @NonNull
    String url = "";
    /**
     * 用于保存最大次数
     */
    int maxCount;
    /**
     * 用于保存剩余次数
     */
    int remaining;
    @NonNull
    final List<Integer> allowedCodes;
    long createTime;

    HttpRequest() {
        allowedCodes = new ArrayList<>();
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void recordResult(boolean success, long now){
        // A success saves its time, which starts the isOverLimit block; a failure only spends one
        // try.
        if (success) {
            store.saveTime(url, now);
        } else {
            remaining--;
        }
    }

    @Override
    public boolean isLimited(long now) {
        // Tries refill only once they are used up and the period since createTime has passed. With
        // maxCount 3, three failures make it limited until then, and afterwards remaining is 3
        // again with the window restarted at now.
        if (remaining <= 0 && !TimeWindowUtil.isWithinPeriod(createTime, now)) {
            remaining = maxCount;
            createTime = now;
        }
        return remaining <= 0;
    }

    @Override
    public boolean isOverLimit(long now) {

        return store.isBlocked(url, now);
    }

    public boolean isAllowedCode(int code) {
        return allowedCodes.contains(code);
    }

    @Override
    public void handleResponse(String responseStr, long now) {
        try {
            JSONObject json = new JSONObject(responseStr);
            // A response without a code reads as 0, so it counts as success only if 0 was added as
            // an allowed code.
            int code = json.optInt("code", 0);
            recordResult(isAllowedCode(code), now);
        } catch (JSONException ignored) {
            //连返回内容都解析不了，直接认为错误
            recordResult(false, now);
        }
    }

    public static class HttpRequestBuilder {
        private final HttpRequest request;

        /**
         * remaining starts at max and the window starts at build time.
         */
        public HttpRequestBuilder(int max, @NonNull String url) {

            request = new HttpRequest();
            request.url = url;
            request.maxCount = max;
            request.remaining = max;
            request.createTime = System.currentTimeMillis();
            request.store = new PreferenceLimitStore();
        }

        public HttpRequest build() {
            return request;
        }

        public HttpRequestBuilder addAllowedCode(int code) {
            request.allowedCodes.add(code);
            return this;
        }


    }
}

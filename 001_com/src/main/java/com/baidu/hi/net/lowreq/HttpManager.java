/*
 * A process-wide singleton that gates HTTP requests with per-URL LimitConfig entries registered
 * through addConfig. request looks up the config and, unless needLimit is true, refuses with
 * fail(-1) when the count limit is hit or fail(-2) when the time window blocks. Otherwise it sends
 * the request through HttpClientMgr and feeds the outcome back into the config. A URL must have a
 * config before it is requested, or the call returns without calling the listener.
 */
package com.baidu.hi.net.lowreq;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class HttpManager {
    private static volatile HttpManager instance;
    /**
     * Keyed by the exact URL string; the first config added for a URL wins.
     */
    private final HashMap<String, LimitConfig> pendingConfigs = new HashMap<>();

    private HttpManager() {

    }

    public static HttpManager getInstance(){
        if(instance == null){
            synchronized (CorpLogic.class){
                if(instance == null){
                    instance = new HttpManager();
                }
            }
        }

        return instance;

    }

    @Nullable
    private LimitConfig getConfig(String url) {
        return pendingConfigs.get(url);
    }


    /**
     * 添加限频配置
     *
     * @param config LimitConfig
     */
    public void addConfig(@NonNull LimitConfig config) {
        // A second config for the same URL is ignored with a warning, and the first one stays.
        if (!pendingConfigs.containsKey(config.getUrl())) {
            pendingConfigs.put(config.getUrl(), config);
        } else {
            LogUtil.w("AsyncHttpLowReq", "duplicate config ...");
        }

    }


    /**
     * 发送请求
     * @param needLimit 为true时跳过限频检查
     * @param url       url
     * @param headers   headers
     */
    public void request(final boolean needLimit,final String url, Map<String, String> jsonSource,HttpHeader[] headers, final MessageListener listener) {
        final LimitConfig config = getConfig(url);
        // The time is taken before sending, so the result is recorded against the request's start
        // time.
        final long now = System.currentTimeMillis();
        // With no registered config, nothing is sent and the listener gets no callback.
        if (config == null) {
            LogUtil.e("AsyncHttpLowReq", "duplicate config ...");
            return;
        }

        // needLimit true skips both checks here and also skips the result recording in the
        // callbacks below.
        if (!needLimit) {
            if (config.isLimited(now)) { // 次数被限
                listener.fail(-1,url);
                return;
            }

            if (config.isOverLimit(now)) { // 超出时间限制
                listener.fail(-2,url);
                return;
            }
        }

        HttpClientMgr.getInstance().sendRequest(url, jsonSource, headers, new MessageListener() {

            @Override
            public void fail(int code, String message) {
                listener.fail(code, message);
                if (!needLimit) {
                    // A transport failure counts against the remaining tries.
                    config.recordResult(false,now);
                }
            }

            @Override
            public void receive(String body) {
                listener.receive(body);
                if (!needLimit) {
                    // The config parses the body to decide whether it counts as success or
                    // failure.
                    config.handleResponse(body,now);
                }
            }
        });
    }

}

/*
 * Runs one blocking HTTP request described by a ParamList and turns the reply into an
 * UpdateResult. The execute method reads the task code, the method, the address and a parameter
 * map. It calls doGet or doPost up to three times, and each call passes the listener-filled fields
 * to buildResult. Those fields are shared across attempts on the same instance, so one instance
 * should run one request at a time.
 */
package com.baidu.hi.net;

import android.text.TextUtils;

import com.baidu.hi.bean.parser.JsonResponseParser;
import com.baidu.hi.bean.parser.ParamList;
import com.baidu.hi.callback.ListProvider;
import com.baidu.hi.entity.UpdateResult;
import com.baidu.hi.http.BaseCallback;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.utils.LogUtil;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * 执行具体的网络请求
 */
public class UpdateRequest {

    /**
     * Read by position in execute: 0 is the task code, 1 is the method (0 for GET, anything else
     * for POST), 2 is the address, 3 is the map.
     */
    private final ParamList paramSource;
    private final ListProvider requestConfig;

    public UpdateRequest(ParamList params, ListProvider handler) {
        paramSource = params;
        requestConfig = handler;
    }

    /**
     * The listener callbacks write these fields and buildResult reads them. A failed call changes
     * only the codes, so responseBody keeps any earlier value.
     */
    String responseBody = "";
    int statusCode;
    int resultCode;
    private int requestCode;

    /**
     * A non-empty body is parsed against requestConfig. An empty body gives a bare UpdateResult,
     * and both paths carry the same codes.
     */
    private UpdateResult buildResult() {
        // Timing uses whole seconds, so any parse under one second logs as 0.
        int startTime = (int) (System.currentTimeMillis() / 1000);
        UpdateResult result;
        JsonResponseParser parser = new JsonResponseParser();
        if (!TextUtils.isEmpty(responseBody)) {
            result = parser.parseResponse(responseBody, requestConfig);
            result.setConnectCode(resultCode);
            result.setResponseCode(statusCode);
            result.setTaskType(requestCode);
        } else {
            result = new UpdateResult();
            result.setConnectCode(resultCode);
            result.setResponseCode(statusCode);
            result.setTaskType(requestCode);
        }

        int endTime = (int) (System.currentTimeMillis() / 1000);
        LogUtil.d("BaseHttpEngine", "AppUpdate::packageBaseEntity 解析数据耗时时间为: "
                + (endTime - startTime) + " seconds");
        return result;

    }

    /**
     * buildResult reads the fields the listener sets, so the listener must run before postFormSync
     * returns.
     */
    private UpdateResult doPost(String url, Map<String, String> params) {
        HttpClientMgr.getInstance().postFormSync(url, params, null, new MessageListener() {

            @Override
            public void fail(int connectCode, String errorMessage) {
                statusCode = connectCode;
                resultCode = connectCode;
            }

            @Override
            public void receive(String response) {
                responseBody = response;
                statusCode = HttpURLConnection.HTTP_OK;
                resultCode = 0;

            }

        });

        return buildResult();
    }
    
    private UpdateResult doGet(String url, Map params){
        // Each entry is added as &key=value, with keys and values as given, in the map's own
        // iteration order.
        StringBuilder paramBuilder = new StringBuilder();
        Map<String, String> paramMap = params;
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            paramBuilder.append("&").append(entry.getKey()).append("=")
                    .append(entry.getValue());
        }

        String getUrl = url;
        // The first & becomes ?; for example, the map {a=1, b=2} turns url into url?a=1&b=2. An
        // empty map leaves the url unchanged.
        if (!paramBuilder.toString().isEmpty()) {
            StringBuilder builder = new StringBuilder(paramBuilder.toString()
                    .replaceFirst("&", "?"));
            getUrl = getUrl + builder;
            LogUtil.d("BaseHttpEngine",
                    "AppUpdate::doGet final request send data: " + getUrl);
        }
        HttpClientMgr.getInstance().getSync(getUrl, (Map) null, (HttpHeader[]) null, 
                (BaseCallback) new MessageListener() {
            
            @Override
            public void fail(int connectCode, String errorMessage) {
                statusCode = connectCode;
                resultCode = connectCode;
            }
            
            @Override
            public void receive(String response) {
                responseBody = response;
                statusCode = HttpURLConnection.HTTP_OK;
                resultCode = 0;
                
            }
            
        });

        return buildResult();
    }

    public UpdateResult execute() {
        // The task code is saved so that buildResult can stamp it on every result.
        requestCode = (int) (paramSource.getParam(0));
        int method = (int) (paramSource.getParam(1));
        String address = (String) (paramSource.getParam(2));

        UpdateResult result;

        // Each failure gives one more call, so a request that always fails runs three times before
        // execute returns the last failed result.
        final int retryCount = 2; // 请求重试次数
        int index = 0;
        if (method == 0) {
            Map param = (Map) (paramSource.getParam(3));
            // At most three calls. The loop stops early once a call succeeds (resultCode 0).
            do {

                result = doGet(address, param);
            } while (resultCode != 0 && index++ < retryCount);
        } else {
            Map param = (Map) (paramSource.getParam(3));
            do {

                result = doPost(address, param);
            } while (resultCode != 0 && index++ < retryCount);
        }
        // Logs the last attempt's body, or the empty string if no attempt succeeded.
        LogUtil.d("BaseHttpEngine",
                "AppUpdate::receive json: " + responseBody.trim());
        return result;
    }

}

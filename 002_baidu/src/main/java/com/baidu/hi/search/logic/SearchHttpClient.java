/*
 * Sends search requests through HttpClientMgr, as a form (searchWithParams, searchDefault) or as a
 * JSON body (searchWithJson), always with the headers from SearchRequestParams. Both request paths
 * turn the reply into SearchResultListener calls in the same way. A transport failure becomes
 * onFailed with search_net_fail, and an empty or null-parsing body becomes code 444. Each listed
 * server code maps to its own message id, and code 0 with data calls onResult and then onSuccess.
 * The listener may be null; then replies are still parsed and logged, but nothing is reported.
 */
package com.baidu.hi.search.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.baidu.hi.common.Constant;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.qr.R;
import com.baidu.hi.search.entity.json.SearchResultJsonEntity;
import com.baidu.hi.utils.LogUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 搜索请求的HTTP客户端
 */

public class SearchHttpClient {

    /**
     * 日志标签
     */
    private static final String TAG = "HttpSearch";

    /**
     * 单件实例
     */
    private static volatile SearchHttpClient instance;

    /**
     * 获取单件实例
     *
     * @return 单件实例
     */
    public static SearchHttpClient getInstance() {
        // Same double-checked locking as the other singletons: volatile plus a second check inside
        // the lock gives one shared instance.
        if (instance == null) {
            synchronized (SearchHttpClient.class) {
                if (instance == null) {
                    instance = new SearchHttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * 发送搜索请求
     *
     * @param url      请求URL
     * @param params   请求参数
     * @param listener 回调接口
     */
    public void searchWithParams(final String url, final Map<String, String> params,
            final SearchResultListener listener) {
        // Posts params as a form, with a fresh copy of the shared headers for each request.
        HttpClientMgr.getInstance().postForm(url, params, SearchRequestParams.getRequestHeaders(), new MessageListener() {
            @Override
            public void fail(int code, String response) {
                // The second argument is logged under the label url.
                LogUtil.e(TAG, "code: " + code + " url: " + response);
                if (listener != null) {
                    listener.onFailed(code, R.string.search_net_fail);
                }
            }

            @Override
            public void receive(String json) {
                // A non-empty body is parsed and dispatched here, and the return at the end of
                // this block means the no-result call below runs only for an empty body.
                if (!TextUtils.isEmpty(json)) {
                    LogUtil.d(TAG, "search response: " + json);
                    try {
                        SearchResultJsonEntity resultJsonEntity =
                                JSON.parseObject(json, SearchResultJsonEntity.class);
                        // With no listener, the method returns after parsing, so a parse error is
                        // still caught but nothing is reported.
                        if (listener == null) {
                            return;
                        }
                        // A body that parses to null counts as no result, code 444.
                        if (resultJsonEntity == null) {
                            listener.onFailed(444,
                                    R.string.search_no_result_fail);
                            return;
                        }
                        // Each listed server code goes to onFailed with that same code and its own
                        // message id, e.g. 18011 gives search_auth_fail.
                        switch (resultJsonEntity.getCode()) {
                            case 18000:
                                listener.onFailed(18000,
                                        R.string.search_bduss_fail);
                                break;
                            case 18001:
                                listener.onFailed(18001,
                                        R.string.search_power_fail);
                                break;
                            case 18002:
                                listener.onFailed(18002,
                                        R.string.search_param_fail);
                                break;
                            case 18010:
                                listener.onFailed(18010,
                                        R.string.search_corp_fail);
                                break;
                            case 18011:
                                listener.onFailed(18011,
                                        R.string.search_auth_fail);
                                break;
                            case 18050:
                                listener.onFailed(18050,
                                        R.string.search_server_fail);
                                break;
                            case 180100:
                                listener.onFailed(180100,
                                        R.string.search_unkown_fail);
                                break;
                            // Even on the success code, missing data is treated as no result
                            // (444).
                            case 0:
                                if (resultJsonEntity.getDataEntity() == null) {
                                    listener.onFailed(444,
                                            R.string.search_no_result_fail);
                                    return;
                                }
                                // onResult gets the parsed data entity first, then onSuccess gets
                                // the data as a string; MeetingSearchManager acts only on the
                                // second.
                                listener.onResult(resultJsonEntity.getQuery(),
                                        resultJsonEntity.getDataEntity());
                                listener.onSuccess(resultJsonEntity.getQuery(),
                                        resultJsonEntity.getData());
                                break;
                            // Any code not listed here makes no listener call, so the caller's
                            // callback is not invoked for that reply.
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is reported like server code 180100, with the
                        // unknown-failure message.
                        if (listener != null) {
                            listener.onFailed(180100,
                                    R.string.search_unkown_fail);
                        }
                    }
                    // Returning here keeps the empty-body failure below from also firing.
                    return;
                }
                // An empty body is reported as code 444, no result.
                if (listener != null) {
                    listener.onFailed(444,
                            R.string.search_no_result_fail);
                }
            }
        });
    }

    /**
     * 搜索JSON参数.
     *
     * @param url      请求URL
     * @param params   请求参数
     * @param listener 回调接口
     */
    public void searchWithJson(final String url, final JSONObject params,
                                 final SearchResultListener listener) {
        // Handles replies exactly like searchWithParams; only the JSON request body and the
        // logging of parse errors differ.
        HttpClientMgr.getInstance().postJson(url, params, SearchRequestParams.getRequestHeaders(), new MessageListener() {
            @Override
            public void fail(int code, String response) {
                LogUtil.e(TAG, "code: " + code + " url: " + response);
                if (listener != null) {
                    listener.onFailed(code, R.string.search_net_fail);
                }
            }

            @Override
            public void receive(String json) {
                if (!TextUtils.isEmpty(json)) {
                    LogUtil.d(TAG, "search response: " + json);
                    try {
                        SearchResultJsonEntity resultJsonEntity =
                                JSON.parseObject(json, SearchResultJsonEntity.class);
                        if (listener == null) {
                            return;
                        }
                        if (resultJsonEntity == null) {
                            listener.onFailed(444,
                                    R.string.search_no_result_fail);
                            return;
                        }
                        switch (resultJsonEntity.getCode()) {
                            case 18000:
                                listener.onFailed(18000,
                                        R.string.search_bduss_fail);
                                break;
                            case 18001:
                                listener.onFailed(18001,
                                        R.string.search_power_fail);
                                break;
                            case 18002:
                                listener.onFailed(18002,
                                        R.string.search_param_fail);
                                break;
                            case 18010:
                                listener.onFailed(18010,
                                        R.string.search_corp_fail);
                                break;
                            case 18011:
                                listener.onFailed(18011,
                                        R.string.search_auth_fail);
                                break;
                            case 18050:
                                listener.onFailed(18050,
                                        R.string.search_server_fail);
                                break;
                            case 180100:
                                listener.onFailed(180100,
                                        R.string.search_unkown_fail);
                                break;
                            case 0:
                                if (resultJsonEntity.getDataEntity() == null) {
                                    listener.onFailed(444,
                                            R.string.search_no_result_fail);
                                    return;
                                }
                                listener.onResult(resultJsonEntity.getQuery(),
                                        resultJsonEntity.getDataEntity());
                                listener.onSuccess(resultJsonEntity.getQuery(),
                                        resultJsonEntity.getData());
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        // Logs the parse exception before reporting it, which the form variant
                        // does not do.
                        LogUtil.e(TAG, "", e);
                        if (listener != null) {
                            listener.onFailed(180100,
                                    R.string.search_unkown_fail);
                        }
                    }
                    return;
                }
                if (listener != null) {
                    listener.onFailed(444,
                            R.string.search_no_result_fail);
                }
            }
        });
    }

    /**
     * 调用默认的搜索接口
     *
     * @param params   请求参数
     * @param listener 回调接口
     */
    public void searchDefault(Map<String, String> params, SearchResultListener listener) {
        // Form search against Constant.SEARCH_URL; params are sent as given, so paging and
        // highlight markers must already be in the map, e.g. from buildSearchParams.
        searchWithParams(Constant.SEARCH_URL, params, listener);
    }
}

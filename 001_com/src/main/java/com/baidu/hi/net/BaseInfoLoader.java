/*
 * Base for the HTTP loaders in this package. Subclass constructors set baseUrl, relativeUrl,
 * method and request type. Callers add Callback listeners and JSON params, and load then sends the
 * request through HttpClientMgr. The ConnectionListener built in load routes each reply to
 * onSuccess or onFailure, which pass it to every listener in the order the listeners were added.
 * Params and listeners live on the instance, so each loader carries one request's state.
 */
package com.baidu.hi.net;

import android.content.Context;

import com.baidu.hi.callback.Callback;
import com.baidu.hi.callback.RequestTag;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.RequestMethod;
import com.baidu.hi.email.R;
import com.baidu.hi.http.BaseCallback;
import com.baidu.hi.http.ConnectionListener;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.utils.LogUtil;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * loader基类
 */
public class BaseInfoLoader implements RequestTag {
    /**
     * Package-private so subclass constructors can overwrite them; the defaults are the
     * public-account base and POST.
     */
    String baseUrl = Constant.PUBLIC_ACCOUNT_BASE_URL;
    String relativeUrl;
    RequestMethod method = RequestMethod.POST;
    private JSONObject params = new JSONObject();
    /**
     * At 0, load sends no extra headers; at 2, load adds the client name and version headers.
     */
    private int requestType = 0;
    /**
     * Each added listener is called once per reply, so adding the same callback twice makes it
     * fire twice.
     */
    private List<Callback> listeners = new ArrayList<>();

    public BaseInfoLoader() {
    }

    public JSONObject getParams() {
        return params;
    }

    public void addListener(Callback listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setParams(JSONObject params) {
        // A null argument keeps the current params, so the request body is never null.
        if (params == null) {
            return;
        }
        this.params = params;
    }

    /**
     * 去掉字符串开头的BOM
     */
    private static String stripBom(String string) {
        // Only one leading BOM character is removed, and a null string is returned as null.
        if (string != null && string.startsWith("\ufeff")) {
            string = string.substring(1);
        }
        return string;
    }


    /**
     * Returns at once; results reach the listeners through the connection callbacks rather than
     * through a return value.
     */
    public void load(final Context context) {
        LogUtil.w("BaseInfoLoader", toString());
        HttpHeader[] headers = null;
        if (requestType == 2) {
            headers = new HttpHeader[2];
            headers[0] = new HttpHeader("x-td-client", "android");
            headers[1] = new HttpHeader("x-td-client-version", "v1.0");
        }

        // The v=1 marker is joined with & if the URL already has a query and with ? if it does
        // not. For example, path a gives a?v=1, and path a?x=1 gives a?x=1&v=1.
        String tmpUrl = baseUrl + relativeUrl;
        tmpUrl += tmpUrl.contains("?") ? "&" : "?";
        tmpUrl += "v=1";
        ConnectionListener listener = new ConnectionListener() {


            @Override
            public void onFailure(int statusCode, HttpHeader[] headers, String response) {
                // With a Context, codes -1 and -3 become localized network and operation errors;
                // without one, and for any other code, the raw response goes to listeners.
                if (statusCode == -1 && context != null) {
                    BaseInfoLoader.this.onFailure(context.getString(R.string.network_error));
                } else if (statusCode == -3 && context != null) {
                    BaseInfoLoader.this.onFailure(context.getString(R.string.op_failed));
                } else {
                    BaseInfoLoader.this.onFailure(response);
                }
            }

            @Override
            public void setProxy(Proxy proxy) {

            }

            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, String response) {
                BaseInfoLoader.this.onSuccess(response);
            }

            @Override
            public void onRedirect(String url) {

            }
        };
        // POST sends params as a JSON body. GET sends no params, so any query values must already
        // be in relativeUrl. Any other method sends nothing.
        switch (method) {
            case POST:
                HttpClientMgr.getInstance().postJson(tmpUrl, params, headers, listener);
                break;

            case GET:
                HttpClientMgr.getInstance().get(tmpUrl, (Map) null, headers, 
                        (BaseCallback)listener);
                break;
        }
    }

    void onFailure(String resp) {
        for (Callback callback : listeners) {
            callback.onFailure(this, resp);
        }
    }

    void onSuccess(String resp) {
        // A null body counts as a failure with a fixed message, so onSuccess listeners always get
        // a non-null, BOM-stripped string.
        if (resp == null) {
            onFailure("communication success");
        } else {
            for (Callback callback : listeners) {
                callback.onSuccess(this, stripBom(resp));
            }
        }
    }

    /**
     * load writes this string to the warning log, so params appear in the log output.
     */
    @Override
    public String toString() {
        return "BaseInfoLoader{" +
                "baseUrl='" + baseUrl + '\'' +
                ", params=" + params +
                ", method=" + method +
                ", requestType=" + requestType +
                ", relativeUrl='" + relativeUrl + '\'' +
                '}';
    }
}

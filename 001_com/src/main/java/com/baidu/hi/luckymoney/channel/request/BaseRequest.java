/*
 * Base class for the lucky money HTTP requests. Subclasses call its setters in their constructors
 * to fix URL, method, channel type and JSON body. load then either sends the request through the
 * shared HttpClientMgr or, for non-ONLINE channel types, hands the callback to ResponseDispatcher.
 * Every network outcome reaches the RequestCallback set with setCallback, so a caller sets it
 * before load.
 */
package com.baidu.hi.luckymoney.channel.request;

import android.content.Context;

import com.baidu.hi.luckymoney.channel.model.LM_REQUEST_METHOD;
import com.baidu.hi.luckymoney.channel.model.LmChannelType;
import com.baidu.hi.luckymoney.channel.response.ResponseDispatcher;
import com.baidu.hi.http.ConnectionListener;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.utils.LogUtil;

import java.net.Proxy;
import java.util.Map;

/**
 * http请求基类：　规定了发送http请求的基本流程
 */
public abstract class BaseRequest implements Request {
    /**
     * Receives both outcomes of load; it is called directly without a null check, so load needs it
     * set first.
     */
    RequestCallback callback;

    /**
     * 请求结果块
     * @param callback 请求结果块
     */
    public void setCallback(final RequestCallback callback) {
        this.callback = callback;
    }

    /**
     * 请求方式：　get或者post
     */
    private LM_REQUEST_METHOD method;
    /**
     * 设置请求方式
     * @param method 请求方式
     */
    public void setMethod(LM_REQUEST_METHOD method) {
        this.method = method;
    }

    /**
     * Chooses in load between a real HTTP call (ONLINE) and ResponseDispatcher.
     */
    private LmChannelType channelType;

    /**
     * 设置http类型
     * @param channelType http类型
     */
    public void setChannelType(final LmChannelType channelType) {
        this.channelType = channelType;
    }

    private String bduss;

    /**
     * 设置bduss
     * @param bduss bduss
     */
    public void setBduss(final String bduss) {
        this.bduss = bduss;
    }

    private String baseUrl;

    /**
     * 设置http基本url
     * @param baseUrl url
     */
    public void setBaseUrl(final String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Appended to baseUrl in load; for GET requests it also carries the query string.
     */
    private String relativeUrl;

    public void setRelativeUrl(final String relativeUrl) {
        this.relativeUrl = relativeUrl;
    }

    /**
     * Only the ONLINE type touches the network. For it, POST sends params as the body and GET
     * sends no parameters or headers. Any other method value sends nothing and never calls the
     * callback.
     */
    public void load() {
        switch(channelType) {
            case ONLINE:
                // Adapts the HTTP client's listener to RequestCallback. It logs each outcome under
                // getRequestName before forwarding code, headers and text unchanged. Proxy and
                // redirect events are ignored.
                ConnectionListener listener = new ConnectionListener() {
                    @Override
                    public void setProxy(Proxy proxy) {
                    }

                    @Override
                    public void onRedirect(String url) {
                    }

                    @Override
                    public void onFailure(int errorCode, HttpHeader[] headers, String errorMessage) {
                        // An error code of -1 is logged on its own line and then passed to the
                        // callback.
                        if (errorCode == -1) {
                            LogUtil.lme(getRequestName(), "onFailure -1");
                        } else {
                            LogUtil.lme(getRequestName(), "onFailure " + errorCode + " message " + errorMessage);
                        }
                        callback.onFailure(errorCode, headers, errorMessage);
                    }

                    @Override
                    public void onSuccess(int code, HttpHeader[] headers, String data) {
                        LogUtil.lme(getRequestName(), "onSuccess " + code + " message " + data);
                        callback.onSuccess(code, headers, data);
                    }
                }; //匿名内部类

                // Plain concatenation, so baseUrl needs its trailing slash: the base URL plus
                // "create" gives the create endpoint.
                String url = baseUrl + relativeUrl;
                switch (method) {
                    case POST:
                        HttpClientMgr.getInstance().post(url, params, null, listener);
                        break;
                    case GET:
                        HttpClientMgr.getInstance().get(url, (Map<String, String>)null, (HttpHeader[])null,
                                listener);
                        break;
                    default:
                        break;
                }

                break;
            default:
                // Non-ONLINE types get their result from ResponseDispatcher, keyed by the concrete
                // class's simple name, for example "CreateRequest".
                ResponseDispatcher.dispatch(callback, this.getClass().getSimpleName());
                break;
        }
    }

    /**
     * 设置请求上下文
     * @param context 上下文
     */
    public void setContext(final Context context) {
    }

    /**
     * JSON text built by a subclass's buildParams; it stays null if building fails or the subclass
     * never sets it.
     */
    private String params;

    /**
     * 设置post请求的参数
     * @param params 参数json　string
     */
    public void setParams(final String params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "LuckyMoneyHttpBaseRequest{" +
                "baseURL='" + baseUrl + '\'' +
                ", relativeURL='" + relativeUrl + '\'' +
                ", method=" + method +
                ", params='" + params + '\'' +
                ", channelType=" + channelType +
                ", bduss='" + bduss + '\'' +
                '}';
    }
}

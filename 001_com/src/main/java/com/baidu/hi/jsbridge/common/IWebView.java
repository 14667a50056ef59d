package com.baidu.hi.jsbridge.common;

import android.content.Context;

/**
 * webView装饰器
 */
public interface IWebView {
    /**
     * 获取上下文
     * @return Context
     */
    Context getContext();

    /**
     * 执行js代码
     * @param jsUrl js地址
     */
    void evaluateJavascript(String jsUrl);
}

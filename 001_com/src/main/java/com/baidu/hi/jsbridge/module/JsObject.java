package com.baidu.hi.jsbridge.module;

/**
 * JS Bridge使用到的参数数据类型
 *
 */
public interface JsObject {
    /**
     * 用于展示对象的字符串
     */
    String convertJS();
}

package com.baidu.hi.logic;

import java.io.Serializable;

/**
 * 通用的String返回回调.
 */
public interface StringCallback extends Serializable {
    /**
     * @param result 返回结果.
     */
    void callback(String result);
}

package com.baidu.hi.callback;

import android.util.SparseArray;

import java.util.HashMap;

/**
 * 通知调用结果回调
 *
 */
public interface ResultListener {

    /**
     * 调用成功回调
     *
     * @param methodName 方法名
     * @param result     调用的结果
     */
    void onResult(String methodName, SparseArray<HashMap<String, String>> result);

    /**
     * 调用失败回调
     */
    void onFail(String reason);
}

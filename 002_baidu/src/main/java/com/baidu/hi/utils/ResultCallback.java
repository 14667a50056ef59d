package com.baidu.hi.utils;

/**
 * 结果回调接口
 */
public interface ResultCallback<T> {
    /**
     * 回调方法
     *
     * @param t 结果
     */
    public void onResult(T t);
}

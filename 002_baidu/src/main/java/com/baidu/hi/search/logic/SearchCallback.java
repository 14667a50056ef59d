package com.baidu.hi.search.logic;

import java.util.List;

/**
 * 外部搜索使用的回调结构.
 * @param <T> 每一项成功结果的类型
 */
public interface SearchCallback<T> {
    /**
     * 搜索回调成功.
     *
     * @param query 关键词
     * @param result 结果
     * @param page 页码
     * @param total 总数
     */
    void onSearchSucceeded(final String query, final List<T> result, int page, int total);

    /**
     * 搜索回调失败.
     * @param query 关键词
     * @param code 错误码
     * @param msgId 错误信息
     * @param page 页码
     * @param total 总数
     */
    void onSearchFailed(final String query, int code, final int msgId, int page, int total);
}

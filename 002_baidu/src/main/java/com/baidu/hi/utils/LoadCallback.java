package com.baidu.hi.utils;

/**
 * ListView 分页加载回调
 *
 */
public interface LoadCallback {
    /**
     * 目前的page
     *
     * @param page page位置
     */
    void loadData(int page);

    /**
     * 加载结束
     *
     * @param lastIndex 最后的位置
     */
    void loadFinish(int lastIndex);
}

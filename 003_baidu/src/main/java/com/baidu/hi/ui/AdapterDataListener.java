package com.baidu.hi.ui;

/**
 * 列表适配器的数据加载完成后通知页面，页面据此刷新空白提示、分组计数等。
 */
public interface AdapterDataListener {

    /**
     * @param adapterType 发出通知的列表种类，由各适配器自定
     * @param count       数据的条数
     */
    void notifyAdapterDataSetChanged(int adapterType, int count);
}

package com.baidu.hi.callback;

import java.util.List;

/**
 * 基于列表的Holder，其数据为list集合
 */
public interface ListHolder<T> {
    /** 设置列表 */
    void setItems(List<T> list);

    /** 获取列表 */
    List<T> getItems();

    /** 重新加载 */
    void reload();

    /** 是否加载完成 */
    boolean isLoaded();
}

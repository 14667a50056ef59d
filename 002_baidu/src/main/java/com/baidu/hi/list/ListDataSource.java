package com.baidu.hi.list;

import java.util.List;

/**
 * 列表数据源：ListUpdateHelper 从这里查询数据，再交还给列表显示.
 *
 * @param <T> the items of the list
 */
public interface ListDataSource<T> {

    /** Whether the list shown now has no items. */
    boolean isListEmpty();

    /** Loads the items afresh. */
    List<T> queryList();

    /** Hands the loaded items to the list. */
    void setList(List<T> list);

    /** Redraws the list after setList. */
    void notifyDataSetChanged();
}

/*
 * Callback pair for search list rows, typed by the entity each row carries.
 */
package com.baidu.hi.msgsearch;

/**
 * Clicks on one row of a message search list, handed the row's entity.
 */
public interface ItemClickListener<T> {

    void onItemClick(T item);

    void onItemLongClick(T item);
}

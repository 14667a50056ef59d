/*
 * Holds listeners with no duplicates: add ignores an element already present by equals, and remove
 * ignores an absent one.
 */
package com.baidu.hi.voice.utils;

import com.baidu.hi.utils.LogUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Thread-safe list of listeners without duplicates.
 * @param <E> ListenerClass.
 */
public class CallbackList<E> {

    /**
     * The copy-on-write list lets callers iterate getList() while others add or remove; locking on
     * the synchronized wrapper makes the contains-then-modify steps atomic.
     */
    private final List<E> list = Collections.synchronizedList(new CopyOnWriteArrayList<E>());

    public void add(E listener) {
        synchronized (list) {
            if (!list.contains(listener)) {
                LogUtil.voip("CallbackListHelper", "add: " + listener.toString());
                list.add(listener);
            }
        }
    }

    public void clear() {
        synchronized (list) {
            list.clear();
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<E> getList() {
        return list;
    }

    public void remove(E listener) {
        synchronized (list) {
            if (list.contains(listener)) {
                LogUtil.voip("CallbackListHelper", "del: " + listener.toString());
                list.remove(listener);
            }
        }
    }

}

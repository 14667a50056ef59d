/*
 * Null-tolerant list helpers that change the target list in place and do nothing when either list
 * is null.
 */
package com.baidu.hi.utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List operations that take nulls.
 */
public class ListUtil {

    /** Adds every item of from to to. */
    public static <T> void copyTo(List<T> from, List<T> to) {
        if (from != null && to != null) {
            to.addAll(from);
        }
    }

    /** Removes from list every item that remove holds (every copy of it). */
    public static <T> void removeAll(List<T> list, List<T> remove) {
        if (list != null && remove != null && !remove.isEmpty()) {
            // An empty remove is a no-op; the set makes each contains check constant time during
            // removeAll, so the items need consistent equals and hashCode.
            Set<T> gone = new HashSet<>(remove);
            list.removeAll(gone);
        }
    }

    /**
     * Same effect as removeAll, including the no-op on null or empty input.
     */
    public static <T> void excludeAll(List<T> list, List<T> exclude) {
        removeAll(list, exclude);
    }
}

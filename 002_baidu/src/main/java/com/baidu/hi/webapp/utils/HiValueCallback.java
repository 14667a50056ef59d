package com.baidu.hi.webapp.utils;

/**
 * A listener a module registers with the screen showing the page: the screen calls it with the
 * value of each event (a string, a list of paths, a map of a task's state, ...).
 *
 * @param <T> type of the value handed in
 */
public interface HiValueCallback<T> extends JsFunction<T> {
}

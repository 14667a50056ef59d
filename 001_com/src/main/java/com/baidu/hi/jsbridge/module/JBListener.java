/*
 * All of an event's values arrive together in one varargs call.
 */
package com.baidu.hi.jsbridge.module;

/**
 * Hears an event the screen reports to a page, with the event's values.
 */
public interface JBListener {

    void onResult(Object... objects);
}

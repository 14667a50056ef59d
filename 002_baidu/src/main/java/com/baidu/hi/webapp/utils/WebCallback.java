/*
 * Two varargs callbacks that a native task calls with its results or its errors, any number of
 * times over its run.
 */
package com.baidu.hi.webapp.utils;

/**
 * The page that waits on a long native task (speech recognition, for one): each result or error
 * of the task is handed to it as it comes, and there may be many.
 */
public interface WebCallback {

    void notifyResult(Object... results);

    void notifyError(Object... reasons);
}

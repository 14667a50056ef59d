package com.baidu.browser.core.async;

/**
 * The browser core's background task: the framework's AsyncTask over plain objects, so a task takes
 * mixed parameters (a method code, then its arguments) and hands back any result.
 */
public abstract class AsyncTask extends android.os.AsyncTask<Object, Object, Object> {
}

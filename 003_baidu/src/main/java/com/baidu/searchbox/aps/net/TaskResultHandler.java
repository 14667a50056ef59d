/*
 * The network layer calls one of the two handler methods per request. Each method finds the
 * callback in the RequestInfo and wraps the call in a Runnable sent through post. A request
 * without a callback is dropped before any parsing, and only a 200 with content is parsed.
 */
package com.baidu.searchbox.aps.net;

import android.os.Handler;

import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.net.base.RequestInfo;
import com.baidu.searchbox.aps.net.base.HttpResult;
import com.baidu.searchbox.aps.net.base.IResponseHandler;
import com.baidu.searchbox.aps.net.base.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the server's answer to a task's request into the task's result: the answer is parsed by
 * the task's parser and handed to the request's callback, on the given handler's thread (or the
 * request's own thread without one).
 */
public class TaskResultHandler implements IResponseHandler {

    private static final int HTTP_OK = 200;

    private final ActionBaseTask<?> task;
    private final Handler handler;

    public TaskResultHandler(ActionBaseTask<?> task, Handler handler) {
        this.task = task;
        this.handler = handler;
    }

    @Override
    public void handleResponse(final int statusCode, final List<NameValuePair<?>> params, final HttpResult result,
            final RequestInfo info) {
        // Without a RequestInfo or a callback there is no one to tell, so the answer isn't parsed
        // at all.
        final ResponseCallback<?> callback = info != null ? info.getCallback() : null;
        if (callback == null) {
            return;
        }
        // A non-200 status, such as 404, or an empty result goes to handleNoResponse with that
        // status and never reaches the parser.
        if (statusCode != HTTP_OK || result == null || result.getContent() == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.handleNoResponse(statusCode, stringParams(params));
                }
            });
            return;
        }
        Object parsed = null;
        // A parser that throws a RuntimeException still leads to handleResponse, with null data,
        // so the callback must treat null as a failed parse.
        try {
            parsed = task.createParser().parse(result);
        } catch (RuntimeException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        }
        // The result is copied to a final local so the posted Runnable can read it.
        final Object data = parsed;
        post(new Runnable() {
            @Override
            public void run() {
                callback.handleResponse(statusCode, stringParams(params), data);
            }
        });
    }

    @Override
    public void handleNetException(final int statusCode, List<NameValuePair<?>> params, RequestInfo info) {
        final ResponseCallback<?> callback = info != null ? info.getCallback() : null;
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.handleNetException(statusCode);
            }
        });
    }

    private void post(Runnable r) {
        // With a handler the callback runs later on that handler's thread; without one it runs at
        // once on the calling thread, before handleResponse returns.
        if (handler != null) {
            handler.post(r);
        } else {
            r.run();
        }
    }

    /**
     * @return the request's parameters with their values as strings, as the callbacks take them
     */
    private static List<NameValuePair<String>> stringParams(List<NameValuePair<?>> params) {
        // A null list yields an empty list and null pairs are dropped; a value of 5 becomes "5",
        // while a null value stays null rather than becoming "null".
        List<NameValuePair<String>> list = new ArrayList<>();
        if (params != null) {
            for (NameValuePair<?> pair : params) {
                if (pair != null) {
                    list.add(new NameValuePair<String>(pair.getName(),
                            pair.getValue() == null ? null : String.valueOf(pair.getValue())));
                }
            }
        }
        return list;
    }
}

/*
 * Broadcasts Android Messages to every registered Handler. Each send, post and notify method
 * funnels into dispatch, which builds a fresh Message per handler from what, arg1, arg2, obj and
 * data and sends it. Dispatch, registration and removal all lock the same instance, so the list
 * never changes during a broadcast. The wrapper methods only choose which of those fields carry
 * the caller's value.
 */
package com.baidu.hi.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class UIEvent {

    /**
     * Guarded by this and allows duplicates: a handler added twice receives two messages per
     * dispatch.
     */
    private final List<Handler> handlers;

    private UIEvent() {
        handlers = new ArrayList<Handler>();
    }

    private static volatile UIEvent instance;

    public static UIEvent getInstance() {
        if (instance == null) {
            synchronized (UIEvent.class) {
                if (instance == null) {
                    instance = new UIEvent();
                }
            }
        }
        return instance;
    }

    public void addHandler(Handler h) {
        synchronized (this) {
            // Null handlers are ignored, so dispatch never meets a null entry.
            if (h != null) {
                handlers.add(h);
            }
        }
    }

    public void removeHandler(Handler h) {
        synchronized (this) {
            // List.remove drops only the first occurrence; a handler that was never added is a
            // no-op.
            handlers.remove(h);
        }
    }

    public void send(int what) {
        dispatch(what, 0, 0, null, null);
    }

    public void sendWithArg(int what, int arg1) {
        dispatch(what, arg1, 0, null, null);
    }

    public void sendWithArgs(int what, int arg1, int arg2) {
        dispatch(what, arg1, arg2, null, null);
    }

    public void sendString(int what, String str) {
        dispatch(what, 0, 0, str, null);
    }

    public void sendFriendId(int what, long friendId) {
        // The id is stored under "friend_id" in the data Bundle so that getFriendIdFromMessage can
        // read it back.
        Bundle data = new Bundle();
        data.putLong("friend_id", friendId);
        UIEvent.getInstance().dispatch(what, 0, 0, null, data);
    }

    public long getFriendIdFromMessage(Message message) {
        // Android's getData creates an empty Bundle when none is set. So -1 comes back only for a
        // null message, and a message without the key yields Bundle's default of 0.
        if (message != null && message.getData() != null) {
            return message.getData().getLong("friend_id");
        }
        return -1;
    }

    public static long getLongFromMessage(Message msg) {
        // obj must be a boxed Long. sendEventWithId(w, 5L) reads back as 5, but sendObject(w, 5)
        // boxes an Integer and reads back as -1.
        if (msg != null && msg.obj instanceof Long) {
            return (Long) msg.obj;
        }
        return -1l;
    }

    public void sendObject(int what, Object obj) {
        dispatch(what, 0, 0, obj, null);
    }

    public void dispatchString(int what, String str, int arg) {
        dispatch(what, arg, 0, str, null);
    }

    public void dispatchLong(int what, Long longVal, int arg) {
        dispatch(what, arg, 0, longVal, null);
    }

    public void dispatchObject(int what, Object object, int arg1) {
        dispatch(what, arg1, 0, object, null);
    }

    public void sendBundle(int what, Bundle data) {
        dispatch(what, 0, 0, null, data);
    }

    // The forms the callers use, each one of the above: an id or number travels in obj as a
    // Long (read with getLongFromMessage), a Bundle in the data, an int in arg1.

    public void register(Handler h) {
        addHandler(h);
    }

    public void unregister(Handler h) {
        removeHandler(h);
    }

    public void unregisterHandler(Handler h) {
        removeHandler(h);
    }

    public long getContextId(Message message) {
        return getLongFromMessage(message);
    }

    public long getGroupId(Message message) {
        return getLongFromMessage(message);
    }

    public void sendEvent(int what) {
        send(what);
    }

    public void sendEmptyEvent(int what) {
        send(what);
    }

    public void sendEmptyMessage(int what) {
        send(what);
    }

    public void notifyEvent(int what) {
        send(what);
    }

    public void post(int what) {
        send(what);
    }

    public void postEvent(int what) {
        send(what);
    }

    public void sendEvent(int what, Bundle data) {
        sendBundle(what, data);
    }

    public void sendBundleEvent(int what, Bundle data) {
        sendBundle(what, data);
    }

    public void sendBundleMessage(int what, Bundle data) {
        sendBundle(what, data);
    }

    public void sendEventWithBundle(int what, Bundle data) {
        sendBundle(what, data);
    }

    public void postBundle(int what, Bundle data) {
        sendBundle(what, data);
    }

    public void sendEventWithData(int what, Bundle data) {
        sendBundle(what, data);
    }

    public void sendEvent(int what, Object obj) {
        sendObject(what, obj);
    }

    public void sendEvent(int what, boolean value) {
        // The boolean is boxed to a Boolean, so getLongFromMessage returns -1 for this message.
        sendObject(what, value);
    }

    public void postBooleanEvent(int what, boolean value) {
        sendObject(what, value);
    }

    public void post(int what, Object obj) {
        sendObject(what, obj);
    }

    public void postEvent(int what, Object obj) {
        sendObject(what, obj);
    }

    public void postObjectEvent(int what, Object obj) {
        sendObject(what, obj);
    }

    public void sendEventWithData(int what, Object obj) {
        sendObject(what, obj);
    }

    public void sendEventWithObject(int what, Object obj) {
        sendObject(what, obj);
    }

    public void sendMessage(int what, Object obj) {
        sendObject(what, obj);
    }

    public void sendStringMessage(int what, String str) {
        sendString(what, str);
    }

    public void sendTextEvent(int what, String str) {
        sendString(what, str);
    }

    public void postString(int what, String str) {
        sendString(what, str);
    }

    public void sendEventWithData(int what, long id) {
        // The long is boxed to a Long, which is the form getLongFromMessage expects.
        sendObject(what, id);
    }

    public void sendEventWithId(int what, long id) {
        sendObject(what, id);
    }

    public void sendLongEvent(int what, long id) {
        sendObject(what, id);
    }

    public void sendWithData(int what, long id) {
        sendObject(what, id);
    }

    public void postId(int what, long id) {
        sendObject(what, id);
    }

    public void post(int what, int arg1) {
        sendWithArg(what, arg1);
    }

    public void postInt(int what, int arg1) {
        sendWithArg(what, arg1);
    }

    public void postWithArg(int what, int arg1) {
        sendWithArg(what, arg1);
    }

    public void sendEventWithArg(int what, int arg1) {
        sendWithArg(what, arg1);
    }

    public void notifyEventWithArg(int what, int arg1) {
        sendWithArg(what, arg1);
    }

    public void postArgsEvent(int what, int arg1, int arg2) {
        sendWithArgs(what, arg1, arg2);
    }

    public void sendEventWithArgs(int what, int arg1, int arg2) {
        sendWithArgs(what, arg1, arg2);
    }

    public void sendEvent(int what, Object obj, int arg1) {
        dispatchObject(what, obj, arg1);
    }

    public void sendEventWithArg(int what, long id, int arg1) {
        // The id is boxed into obj as a Long and arg1 travels separately, so readers use
        // getLongFromMessage together with arg1.
        dispatchObject(what, id, arg1);
    }

    public void sendEventWithObjectAndArg(int what, Object obj, int arg1) {
        dispatchObject(what, obj, arg1);
    }

    public void sendKeyEvent(int what, String key, int arg1) {
        dispatchObject(what, key, arg1);
    }

    public void sendObjectEvent(int what, Object obj, int arg1) {
        dispatchObject(what, obj, arg1);
    }

    public void postObject(int what, Object obj, int arg1) {
        dispatchObject(what, obj, arg1);
    }

    public void postProgressEvent(int what, String key, int progress) {
        // The key goes in obj and the progress value in arg1.
        dispatchObject(what, key, progress);
    }

    public void sendEvent(int what, int arg1, int arg2, Object obj, Bundle data) {
        dispatch(what, arg1, arg2, obj, data);
    }

    public void sendEventWithData(int what, int arg1, int arg2, Object obj, Bundle data) {
        dispatch(what, arg1, arg2, obj, data);
    }

    public void sendMessage(int what, int arg1, int arg2, Object obj, Bundle data) {
        dispatch(what, arg1, arg2, obj, data);
    }

    public void postMessage(int what, int arg1, int arg2, Object obj, Bundle data) {
        dispatch(what, arg1, arg2, obj, data);
    }

    public void postEvent(int what, int arg1, int arg2, Object obj, Bundle data) {
        dispatch(what, arg1, arg2, obj, data);
    }

    public void dispatch(int what, int arg1, int arg2, Object obj, Bundle data) {
        synchronized (this) {
            // With no handlers the method returns before obtaining any Message.
            if (handlers.isEmpty()) {
                return;
            }
            for (Handler handler : handlers) {
                // Each handler gets its own Message because one Message can sit in only one queue
                // at a time. The obj and data references are set on every copy.
                final Message messge = Message.obtain();
                messge.what = what;
                messge.arg1 = arg1;
                messge.arg2 = arg2;
                messge.obj = obj;
                messge.setData(data);
                // Messages are delivered later on each handler's own looper thread. The lock is
                // held only while queuing them.
                handler.sendMessage(messge);
            }
        }
    }

}

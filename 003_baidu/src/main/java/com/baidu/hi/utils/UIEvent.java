package com.baidu.hi.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide fan-out of Message events to registered Handlers.
 */
public class UIEvent {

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
            if (h != null) {
                // Null handlers are skipped; the same handler added twice receives each event
                // twice.
                handlers.add(h);
            }
        }
    }

    public void removeHandler(Handler h) {
        synchronized (this) {
            // Removes one registration only.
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
        Bundle data = new Bundle();
        data.putLong("friend_id", friendId);
        // Readers take the id with getFriendIdFromMessage under the "friend_id" key.
        UIEvent.getInstance().dispatch(what, 0, 0, null, data);
    }

    public long getFriendIdFromMessage(Message message) {
        if (message != null && message.getData() != null) {
            // Returns 0, not -1, when the bundle lacks the key.
            return message.getData().getLong("friend_id");
        }
        return -1;
    }

    public static long getLongFromMessage(Message msg) {
        if (msg != null && msg.obj instanceof Long) {
            return (Long) msg.obj;
        }
        // -1 means the message is null or obj is not a Long.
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

    /**
     * Runs under the same lock as add and remove, so the list cannot change during iteration.
     */
    public void dispatch(int what, int arg1, int arg2, Object obj, Bundle data) {
        synchronized (this) {
            if (handlers.isEmpty()) {
                return;
            }
            for (Handler handler : handlers) {
                // Every handler needs its own Message, since a Message cannot be queued twice; obj
                // and the Bundle are shared by reference.
                final Message messge = Message.obtain();
                messge.what = what;
                messge.arg1 = arg1;
                messge.arg2 = arg2;
                messge.obj = obj;
                messge.setData(data);
                handler.sendMessage(messge);
            }
        }
    }

}

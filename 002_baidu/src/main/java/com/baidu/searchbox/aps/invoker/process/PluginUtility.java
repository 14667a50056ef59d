/*
 * Adapts the plugin API's local callback and listener types to their Binder counterparts so they
 * can cross processes. Wrap methods build Binder stubs around local objects for sending, and
 * unwrap methods build local objects that forward to received binders. Host results pass through
 * the PluginInvoker ProcessCallback: they are serialized by the unwrapped sender and deserialized
 * by the wrapped receiver. The class also looks up the current process name, converts arrays to
 * Class arrays, and checks whether an array's elements can be serialized.
 */
package com.baidu.searchbox.aps.invoker.process;

import android.app.ActivityManager;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.baidu.searchbox.aps.base.callback.ProcessCallback;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.plugin.api.HostInvokeCallback;
import com.baidu.searchbox.plugin.api.InvokeCallback;
import com.baidu.searchbox.plugin.api.InvokeListener;
import com.baidu.searchbox.plugin.api.PluginInvoker;

import java.util.ArrayList;
import java.util.List;

public final class PluginUtility {
    /**
     * Returns null for a null callback, unlike wrapInvokeCallback and wrapLoadContextCallback,
     * which always return a stub that ignores calls when it wraps null.
     */
    public static HostInvokeCallback2 wrapHostCallback(final HostInvokeCallback callback) {
        if (callback == null) {
            return null;
        }

        HostInvokeCallback2 callback2 = new HostInvokeCallback2.Stub() {
            @Override
            public void onResult(int protocolId, Class<?> clazz, Object result) throws RemoteException {
                if (result == null) {
                    // The cast makes the null argument resolve to the onResult(int, Object)
                    // signature.
                    callback.onResult(protocolId, (Object) null);
                    return;
                }

                ProcessCallback processCallback = PluginInvoker.getProcessCallback();
                if (processCallback != null) {
                    Object retObj = processCallback.deserializeObject(result);
                    callback.onResult(protocolId, retObj);
                    return;
                }
                callback.onResult(protocolId, (Object) null);
            }
        };

        return callback2;
    }

    public static InvokeCallback2 wrapInvokeCallback(final InvokeCallback callback) {
        InvokeCallback2 callback2 = new InvokeCallback2.Stub() {
            @Override
            public void onError(int errCode, String errMsg) throws android.os.RemoteException {
                if (callback != null) {
                    // The error code and message reach the local callback's onResult unchanged.
                    callback.onResult(errCode, errMsg);
                }
            }
        };
        return callback2;
    }

    public static LoadContextCallback wrapLoadContextCallback(final PluginInvoker.LoadContextCallback callback) {
        LoadContextCallback callback2 = new LoadContextCallback.LoadContextCallbackStub() {
            @Override
            public void onCallback() throws android.os.RemoteException {
                if (callback != null) {
                    callback.onCallback();
                }
            }
        };
        return callback2;
    }

    /**
     * Receiving-side counterpart of wrapHostCallback: the returned local callback serializes its
     * result and sends it along with the serialized object's runtime class. A null result, a
     * missing ProcessCallback, or a null serialization all send Object.class with null. A
     * RemoteException from the remote side is caught and printed only in debug builds, so the
     * local caller never sees a failed delivery.
     */
    public static HostInvokeCallback unwrapHostCallback(final HostInvokeCallback2 callback2) {

        if (callback2 == null) {
            return null;
        }

        HostInvokeCallback callback = new HostInvokeCallback() {
            @Override
            public void onResult(int protocolId, Object result) {
                try {
                    if (result == null) {
                        callback2.onResult(protocolId, Object.class, null);
                        return;
                    }
                    ProcessCallback processCallback = PluginInvoker.getProcessCallback();
                    if (processCallback == null) {
                        callback2.onResult(protocolId, Object.class, null);
                        return;
                    }
                    Object ret = processCallback.serializeObject(result);
                    if (ret != null) {
                        callback2.onResult(protocolId, ret.getClass(), ret);
                    } else {
                        callback2.onResult(protocolId, Object.class, null);
                    }
                } catch (android.os.RemoteException e) {
                    if (BaseConfiger.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        };
        return callback;
    }

    /**
     * The returned object is never null; it forwards to callback2 when that is non-null and
     * otherwise does nothing.
     */
    public static InvokeCallback unwrapInvokeCallback(final InvokeCallback2 callback2) {
        InvokeCallback callback = new InvokeCallback() {
            @Override
            public void onResult(int errCode, String errMsg) {
                try {
                    if (callback2 != null) {
                        callback2.onError(errCode, errMsg);
                    }
                } catch (android.os.RemoteException e) {
                    if (BaseConfiger.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        };
        return callback;
    }

    /**
     * Matches the current pid against the running app processes reported by ActivityManager;
     * returns null when that list is null or no entry matches.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
        if (list == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo process : list) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

    /**
     * Always returns a list: empty for null input, otherwise one stub per array slot in the same
     * order. Each stub reads listeners[index] at call time rather than up front, and a null slot
     * answers "".
     */
    public static List<InvokeListener2> wrapInvokeListeners(final InvokeListener[] listeners) {
        List<InvokeListener2> list = new ArrayList<InvokeListener2>();
        if (listeners == null) {
            if (BaseConfiger.isDebug()) {
                Log.v("PluginUtility", "convertInvokeListener method, but the listeners is null.");
            }
            return list;
        }
        final int count = listeners.length;
        for (int i = 0; i < count; i++) {
            final int index = i;
            InvokeListener2 listener = new InvokeListener2.Stub() {
                @Override
                public String handleInvoke(String param) throws android.os.RemoteException {
                    InvokeListener serverListener = listeners[index];
                    if (serverListener != null) {
                        return serverListener.onExecute(param);
                    }
                    return "";
                }
            };
            list.add(listener);
        }
        return list;
    }

    /**
     * Returns null for a null list, where wrapInvokeListeners returns an empty list for null
     * input. Each element looks up list.get(index) at call time; a null entry and a
     * RemoteException both answer "".
     */
    public static InvokeListener[] unwrapInvokeListeners(final List<InvokeListener2> list) {
        InvokeListener[] listeners = null;
        if (list != null) {
            int count = list.size();
            listeners = new InvokeListener[count];
            for (int i = 0; i < count; i++) {
                final int index = i;
                listeners[i] = new InvokeListener() {
                    @Override
                    public String onExecute(String param) {
                        try {
                            InvokeListener2 remoteListener = list.get(index);
                            if (remoteListener == null) {
                                return "";
                            }
                            return remoteListener.handleInvoke(param);
                        } catch (android.os.RemoteException e) {
                            if (BaseConfiger.isDebug()) {
                                e.printStackTrace();
                            }
                            return "";
                        }
                    }
                };
            }
        }
        return listeners;
    }

    /**
     * Keeps Class entries and turns anything else, including null, into Object.class; for example
     * [String.class, "x", null] gives [String.class, Object.class, Object.class]. Null input
     * returns null.
     */
    public static Class<?>[] toClassArray(Object[] objects) {
        if (objects == null) {
            return null;
        }

        Class<?>[] result = new Class<?>[objects.length];
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof Class) {
                result[i] = (Class<?>) objects[i];
            } else {
                result[i] = Object.class;
            }
        }
        return result;
    }

    /**
     * A null or empty array passes, and null elements are skipped. A non-null element fails when
     * no ProcessCallback is registered, or when neither isSerializable nor isSerializableInHost
     * accepts it. For example, [null, null] returns true, while [null, obj] with no
     * ProcessCallback returns false.
     */
    public static boolean isSerializableArray(Object[] arr) {
        if (arr == null || arr.length == 0) {
            return true;
        }

        ProcessCallback processCallback = PluginInvoker.getProcessCallback();
        for (Object obj : arr) {
            if (obj == null) {
                continue;
            }

            if (processCallback == null) {
                return false;
            }

            if (processCallback.isSerializable(obj) || processCallback.isSerializableInHost(obj)) {
                continue;
            } else {
                return false;
            }
        }

        return true;
    }
}

/*
 * Defines the cross-process plugin-invocation contract and its Binder plumbing. PluginInvokerStub
 * receives transactions and dispatches them to the implementing subclass, while PluginInvokerProxy
 * turns each interface call into a parcel sent to a remote binder. Each method has its own
 * transaction code, and the proxy's write order for every method must match the stub's read order
 * field for field, or arguments are read shifted or as the wrong type. Object arrays are
 * serialized by the proxy and deserialized by the stub through the ProcessCallback held by
 * PluginInvoker, and without one they arrive as null. Callbacks and listeners travel as strong
 * binders and are rebuilt with their own asInterface on the receiving side.
 */
package com.baidu.searchbox.aps.invoker.process;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.baidu.searchbox.aps.base.callback.ProcessCallback;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.plugin.api.PluginInvoker;

import java.util.ArrayList;
import java.util.List;

public interface PluginInvokerInterface extends IInterface {

    /**
     * Returns an int result; through the stub, any exception while reading the arguments or
     * running the implementation is turned into -1 in a normal reply rather than an error.
     */
    public abstract int invokeWithCallbacks(String pluginName, String protocol, String target, String caller,
            boolean needInterrupt, InvokeCallback2 callback, List<InvokeListener2> listeners, LoadContextCallback
            loadContextCallback, int loadContextTimeout, Object[] params) throws RemoteException;

    public abstract int invokeByName(String pluginName, int protocolId, Object[] params) throws RemoteException;

    /**
     * Has no return value; the stub swallows RuntimeExceptions thrown by the implementation, so a
     * result can only reach the caller through the HostInvokeCallback2 binder.
     */
    public abstract void invokeAsync(int protocolId, String target, Class<?>[] argTypes, Object[] args, String
            callbackId, HostInvokeCallback2 callback) throws RemoteException;

    public abstract int getState() throws RemoteException;

    public abstract void shutdown() throws RemoteException;

    public abstract void reportEvent(int protocolId, String pluginId, String caller, String classname, int event,
            Object[] params, boolean isUiThread) throws RemoteException;

    void dispatchCommand(String commandName) throws RemoteException;


    public static abstract class PluginInvokerStub extends Binder implements PluginInvokerInterface {

        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION and shared by stub and proxy; changing
         * a value or the order breaks any process built against the other numbering.
         */
        private static final int TRANSACTION_invokeWithCallbacks = FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_invokeByName = FIRST_CALL_TRANSACTION + 1;
        private static final int TRANSACTION_invokeAsync = FIRST_CALL_TRANSACTION + 2;
        private static final int TRANSACTION_getState = FIRST_CALL_TRANSACTION + 3;
        private static final int TRANSACTION_shutdown = FIRST_CALL_TRANSACTION + 4;
        private static final int TRANSACTION_reportEvent = FIRST_CALL_TRANSACTION + 5;
        private static final int TRANSACTION_dispatchCommand = FIRST_CALL_TRANSACTION + 6;

        public PluginInvokerStub() {
            // Registers the descriptor so queryLocalInterface in asInterface finds this object in
            // its own process.
            this.attachInterface(this, "com.baidu.searchbox.plugin.process.PluginInvokerInterface");
        }

        /**
         * Cast an IBinder object into a PluginInvokerInterface interface,
         * generating a proxy if needed.
         */
        public static PluginInvokerInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.baidu.searchbox.plugin.process.PluginInvokerInterface");
            // In the same process the implementation itself is returned, so calls run directly
            // with no parcel and no ProcessCallback serialization.
            if (iin != null && iin instanceof PluginInvokerInterface) {
                return (PluginInvokerInterface) iin;
            }
            return new PluginInvokerInterface.PluginInvokerStub.PluginInvokerProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the system interface query with the descriptor alone, without a status
                // header.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.baidu.searchbox.plugin.process.PluginInvokerInterface");
                    return true;
                }
                case TRANSACTION_invokeWithCallbacks: {
                    // Unlike the other cases, the whole read-and-invoke is guarded here. Any
                    // Exception, including a failed enforceInterface or argument read, is reported
                    // as result -1 in a normal reply and is not propagated to the caller.
                    int result = 0;
                    try {
                        data.enforceInterface("com.baidu.searchbox.plugin.process.PluginInvokerInterface");
                        String pluginName = data.readString();
                        String protocol = data.readString();
                        String target = data.readString();
                        String caller = data.readString();
                        // Booleans travel as ints; any nonzero value counts as true, matching the
                        // proxy's 1/0 encoding.
                        boolean needInterrupt = false;
                        int needInterruptFlag = data.readInt();
                        if (needInterruptFlag != 0) {
                            needInterrupt = true;
                        }
                        InvokeCallback2 callback = InvokeCallback2.Stub.asInterface(data.readStrongBinder());
                        // The listener list is read before the load-context binder because the
                        // proxy writes them in that order; writeCallbackList defines the
                        // length-prefixed format.
                        ArrayList<InvokeListener2> listenerList = this.readCallbackList(data);
                        LoadContextCallback loadContextCallback = LoadContextCallback.LoadContextCallbackStub.asInterface
                                (data.readStrongBinder());
                        int loadContextTimeout = data.readInt();
                        // readObjectArray returns null for an empty array, so the implementation
                        // may receive null params even when the caller passed an empty array.
                        Object[] params = this.readObjectArray(data);
                        result = this.invokeWithCallbacks(pluginName, protocol, target, caller, needInterrupt, callback,
                                listenerList, loadContextCallback, loadContextTimeout, params);
                    } catch (Exception e) {
                        if (BaseConfiger.isDebug()) {
                            e.printStackTrace();
                        }
                        result = -1;
                    }
                    // The reply always carries a no-exception status plus the int, so the proxy's
                    // readException and readInt succeed even when the call failed with -1.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_invokeByName: {
                    // No guard here: exceptions from reading or from invokeByName propagate out of
                    // onTransact.
                    data.enforceInterface("com.baidu.searchbox.plugin.process.PluginInvokerInterface");
                    String pluginName = data.readString();
                    int protocolId = data.readInt();
                    Object[] params = this.readObjectArray(data);
                    int result = this.invokeByName(pluginName, protocolId, params);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_invokeAsync: {
                    data.enforceInterface("com.baidu.searchbox.plugin.process.PluginInvokerInterface");
                    int protocolId = data.readInt();
                    String target = data.readString();
                    // Argument types arrive as a plain array; toClassArray replaces any element
                    // that is not a Class, null included, with Object.class.
                    Class<?>[] argTypes = PluginUtility.toClassArray(data.readArray(this.getClass().getClassLoader()));
                    Object[] args = this.readObjectArray(data);
                    String callbackId = data.readString();
                    HostInvokeCallback2 callback = HostInvokeCallback2.Stub.asInterface(data.readStrongBinder());
                    // Only the invocation is guarded, and only against RuntimeException; read
                    // failures above still propagate. Either way the caller gets a normal reply
                    // and learns nothing of the failure.
                    try {
                        this.invokeAsync(protocolId, target, argTypes, args, callbackId, callback);
                    } catch (RuntimeException e) {
                        if (BaseConfiger.isDebug()) {
                            e.printStackTrace();
                        }
                    }
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getState: {
                    data.enforceInterface("com.baidu.searchbox.plugin.process.PluginInvokerInterface");
                    int response = this.getState();
                    reply.writeNoException();
                    reply.writeInt(response);
                    return true;
                }
                case TRANSACTION_shutdown:
                    data.enforceInterface("com.baidu.searchbox.plugin.process.PluginInvokerInterface");
                    this.shutdown();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_reportEvent: {
                    data.enforceInterface("com.baidu.searchbox.plugin.process.PluginInvokerInterface");
                    int protocolId = data.readInt();
                    String pluginId = data.readString();
                    String caller = data.readString();
                    String classname = data.readString();
                    int event = data.readInt();
                    Object[] params = this.readObjectArray(data);
                    // Same nonzero-means-true encoding as needInterrupt.
                    boolean isUiThread = data.readInt() != 0;
                    this.reportEvent(protocolId, pluginId, caller, classname, event, params, isUiThread);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_dispatchCommand: {
                    data.enforceInterface("com.baidu.searchbox.plugin.process.PluginInvokerInterface");
                    String commandName = data.readString();
                    this.dispatchCommand(commandName);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above, such as system-defined ones, fall through to Binder's
            // default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Reads the format writeCallbackList produces: an int count, then that many strong
         * binders, where -1 means the list was null. A count of 0 gives an empty list and a
         * negative count gives null, so the implementation can tell "no list" from "empty list".
         * For a count of 2, two binders are read in order and each is wrapped by
         * InvokeListener2.Stub.asInterface.
         */
        private ArrayList<InvokeListener2> readCallbackList(Parcel data) {
            ArrayList<InvokeListener2> list = null;
            int size = data.readInt();
            if (size >= 0) {
                list = new ArrayList<InvokeListener2>(size);
                for (; size > 0; size--) {
                    InvokeListener2 listener = InvokeListener2.Stub.asInterface(data.readStrongBinder());
                    list.add(listener);
                }
            }
            return list;
        }

        /**
         * Reads the array written by writeObjectArray and hands it to the registered
         * ProcessCallback for deserialization. A null or zero-length array comes back as null, and
         * any array does too when no ProcessCallback is registered in this process; the
         * implementation then receives null.
         */
        private Object[] readObjectArray(Parcel data) {
            // readArray resolves element classes with this class's loader.
            Object[] array = data.readArray(this.getClass().getClassLoader());
            if (array == null || array.length == 0) {
                return null;
            }

            ProcessCallback processCallback = PluginInvoker.getProcessCallback();
            if (processCallback != null) {
                return processCallback.deserializeObjectArray(array);
            }

            return null;
        }


        private static class PluginInvokerProxy implements PluginInvokerInterface {
            /**
             * The remote stub's binder; every method transacts on it, and asBinder returns it so
             * the proxy can itself be passed over Binder.
             */
            private IBinder remote;

            PluginInvokerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int invokeWithCallbacks(String pluginName, String protocol, String target, String caller, boolean
                    needInterrupt, InvokeCallback2 callback, List<InvokeListener2> listeners, LoadContextCallback
                                                   loadContextCallback, int loadContextTimeout, Object[] params)
                    throws android.os.RemoteException {
                // Each proxy method follows the same pattern. It obtains two pooled parcels and
                // writes the token, then the arguments in the stub's read order. It transacts
                // synchronously (flags 0), rethrows any remote exception via readException, reads
                // the result, and recycles both parcels in finally.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken("com.baidu.searchbox.plugin.process.PluginInvokerInterface");
                    data.writeString(pluginName);
                    data.writeString(protocol);
                    data.writeString(target);
                    data.writeString(caller);
                    data.writeInt(needInterrupt ? 1 : 0);
                    // A null callback is sent as a null binder, so the receiving side's
                    // asInterface yields null rather than failing.
                    IBinder callbackBinder = null;
                    if (callback != null) {
                        callbackBinder = callback.asBinder();
                    }
                    data.writeStrongBinder(callbackBinder);
                    // The listener list sits between the callback binder and the load-context
                    // binder, the same order the stub reads.
                    writeCallbackList(listeners, data);
                    IBinder loadContextCallbackBinder = null;
                    if (loadContextCallback != null) {
                        loadContextCallbackBinder = loadContextCallback.asBinder();
                    }
                    data.writeStrongBinder(loadContextCallbackBinder);
                    data.writeInt(loadContextTimeout);
                    writeObjectArray(params, data);
                    // transact blocks until the stub replies; a dead remote surfaces as a
                    // RemoteException here, and finally still recycles the parcels.
                    this.remote.transact(TRANSACTION_invokeWithCallbacks, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            /**
             * Writes -1 for a null list so the stub rebuilds null; otherwise it writes the size
             * followed by each listener's binder. For [a, b] the parcel gets 2, then a's binder,
             * then b's binder. Elements must be non-null, since asBinder is called on each.
             */
            private void writeCallbackList(List<InvokeListener2> listeners, Parcel data) {
                if (listeners == null) {
                    data.writeInt(-1);
                } else {
                    int listenerLength = listeners.size();
                    data.writeInt(listenerLength);
                    for (int i = 0; i < listenerLength; i++) {
                        data.writeStrongBinder(listeners.get(i).asBinder());
                    }
                }
            }

            @Override
            public int invokeByName(String pluginName, int protocolId, Object[] params) throws android.os
                    .RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken("com.baidu.searchbox.plugin.process.PluginInvokerInterface");
                    data.writeString(pluginName);
                    data.writeInt(protocolId);
                    writeObjectArray(params, data);
                    remote.transact(TRANSACTION_invokeByName, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void invokeAsync(int protocolId, String target, Class<?>[] argTypes, Object[] args, String
                    callbackId, HostInvokeCallback2 callback) throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.searchbox.plugin.process.PluginInvokerInterface");
                    data.writeInt(protocolId);
                    data.writeString(target);
                    // argTypes go through Parcel.writeArray directly, not through ProcessCallback;
                    // the stub reads them with readArray and toClassArray.
                    data.writeArray(argTypes);
                    writeObjectArray(args, data);
                    data.writeString(callbackId);
                    IBinder callbackBinder = null;
                    if (callback != null) {
                        callbackBinder = callback.asBinder();
                    }
                    data.writeStrongBinder(callbackBinder);
                    remote.transact(TRANSACTION_invokeAsync, data, reply, 0);
                    // With flags 0 this blocks until the stub has run invokeAsync and replied; any
                    // result reaches the caller only through the callback binder.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getState() throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken("com.baidu.searchbox.plugin.process.PluginInvokerInterface");
                    remote.transact(TRANSACTION_getState, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void shutdown() throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.searchbox.plugin.process.PluginInvokerInterface");
                    remote.transact(TRANSACTION_shutdown, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reportEvent(int protocolId, String pluginId, String caller, String classname, int event,
                                    Object[] params, boolean isUiThread)
                    throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.searchbox.plugin.process.PluginInvokerInterface");
                    data.writeInt(protocolId);
                    data.writeString(pluginId);
                    data.writeString(caller);
                    data.writeString(classname);
                    data.writeInt(event);
                    writeObjectArray(params, data);
                    // isUiThread is written after params because the stub reads it last.
                    data.writeInt(isUiThread ? 1 : 0);
                    remote.transact(TRANSACTION_reportEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void dispatchCommand(String commandName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.searchbox.plugin.process.PluginInvokerInterface");
                    data.writeString(commandName);
                    remote.transact(TRANSACTION_dispatchCommand, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Serializes params through the registered ProcessCallback and writes the result. Null
             * params, an empty array, or a missing ProcessCallback all write a null array, which
             * the stub reads back as null; otherwise the parcel holds whatever
             * serializeObjectArray returned.
             */
            private void writeObjectArray(Object[] params, Parcel data) {
                Object[] serializedParams = null;
                ProcessCallback processCallback = PluginInvoker.getProcessCallback();
                if (processCallback != null && params != null && params.length > 0) {
                    serializedParams = processCallback.serializeObjectArray(params);
                }
                data.writeArray(serializedParams);
            }
        }
    }
}

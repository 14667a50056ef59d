/*
 * Defines a Binder interface with one call, onResult(flag, class, value), that passes a result
 * between processes. Stub is the receiving side: it unmarshals transaction 1 and calls the
 * abstract onResult. Proxy2 is the sending side: it marshals the same three values in the same
 * order and waits on a two-way transact. asInterface chooses between them, so a caller in the same
 * process reaches the Stub directly and nothing is parceled.
 */
package com.baidu.searchbox.aps.invoker.process;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface HostInvokeCallback2 extends IInterface {
    public void onResult(int flag, Class<?> clz, Object obj) throws RemoteException;

    public abstract static class Stub extends Binder implements com.baidu.searchbox.aps.invoker.process.HostInvokeCallback2 {
        public Stub() {
            // Stub, Proxy2 and asInterface all use this descriptor string, and enforceInterface
            // rejects a peer that writes any other string.
            attachInterface(this, "com.baidu.searchbox.plugin.process.HostInvokeCallback");
        }

        public static com.baidu.searchbox.aps.invoker.process.HostInvokeCallback2 asInterface(IBinder binder) {
            if (null == binder) {
                return null;
            }
            // queryLocalInterface returns the Stub only when the binder lives in this process; a
            // remote binder gives null and is wrapped in a Proxy2.
            IInterface intf = binder.queryLocalInterface("com.baidu.searchbox.plugin.process.HostInvokeCallback");
            if (intf != null && intf instanceof com.baidu.searchbox.aps.invoker.process.HostInvokeCallback2) {
                return (com.baidu.searchbox.aps.invoker.process.HostInvokeCallback2) intf;
            }

            return new Proxy2(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Object object;
            switch (code) {
                case 1:
                    // Reads must follow the write order in Proxy2.onResult: the int flag, then the
                    // class, then the value.
                    data.enforceInterface("com.baidu.searchbox.plugin.process.HostInvokeCallback");
                    int flag = data.readInt();
                    Class szClazz = this.readClass(data);
                    // The value is read with this class's loader, so the value's class has to be
                    // reachable from that loader.
                    object = data.readValue(this.getClass().getClassLoader());
                    onResult(flag, szClazz, object);
                    reply.writeNoException();
                    return true;
                // This code equals IBinder.INTERFACE_TRANSACTION, and the reply is the descriptor
                // string with no exception header.
                case 1598968902:
                    reply.writeString("com.baidu.searchbox.plugin.process.HostInvokeCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Any value that is not a Class, including null, becomes Object.class, so onResult never
         * receives a null class from a remote caller.
         */
        private Class<?> readClass(Parcel data) {
            Object object = data.readValue(this.getClass().getClassLoader());
            Class<?> cls;
            if (object instanceof Class) {
                cls = (Class) object;
            } else {
                cls = Object.class;
            }
            return cls;
        }

        private static class Proxy2 implements com.baidu.searchbox.aps.invoker.process.HostInvokeCallback2 {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            public void onResult(int flag, Class<?> clz, Object obj) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.searchbox.plugin.process.HostInvokeCallback");
                    data.writeInt(flag);
                    data.writeValue(clz);
                    data.writeValue(obj);
                    // Flags 0 make a synchronous call, so the thread waits until the remote
                    // onTransact has run, and readException rethrows any exception that side
                    // reported; the finally block recycles both parcels even if transact throws.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder() {
                return this.remote;
            }
        }
    };
}

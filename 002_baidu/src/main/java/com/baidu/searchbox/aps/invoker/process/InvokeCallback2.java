/*
 * Defines a Binder interface with one call, onError(flag, msg), that reports an error code and
 * message across processes. Stub unmarshals transaction 1 and hands the values to the abstract
 * onError. Proxy2 marshals them in the same order and waits for the reply. asInterface returns the
 * local Stub when the binder is in this process and a Proxy2 otherwise.
 */
package com.baidu.searchbox.aps.invoker.process;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InvokeCallback2 extends IInterface {
    public void onError(int flag, String msg) throws RemoteException;

    public abstract static class Stub extends Binder implements com.baidu.searchbox.aps.invoker.process.InvokeCallback2 {
        public Stub() {
            // The constructor, asInterface, onTransact and Proxy2 all use this same descriptor,
            // and changing one without the others makes enforceInterface reject the call.
            attachInterface(this, "com.baidu.searchbox.aps.plugin.process.InvokeCallback");
        }

        public static com.baidu.searchbox.aps.invoker.process.InvokeCallback2 asInterface(IBinder binder) {
            if (null == binder) {
                return null;
            }
            IInterface intf = binder.queryLocalInterface("com.baidu.searchbox.aps.plugin.process.InvokeCallback");
            if (intf != null && intf instanceof com.baidu.searchbox.aps.invoker.process.InvokeCallback2) {
                return (com.baidu.searchbox.aps.invoker.process.InvokeCallback2) intf;
            }

            return new Proxy2(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.baidu.searchbox.aps.plugin.process.InvokeCallback");
                    // Java evaluates arguments left to right, so the int is read before the
                    // string, which matches the write order in Proxy2.onError.
                    onError(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                // Answers the Binder descriptor query (IBinder.INTERFACE_TRANSACTION) by writing
                // the descriptor string.
                case 1598968902:
                    reply.writeString("com.baidu.searchbox.aps.plugin.process.InvokeCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy2 implements com.baidu.searchbox.aps.invoker.process.InvokeCallback2 {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            public void onError(int flag, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.searchbox.aps.plugin.process.InvokeCallback");
                    data.writeInt(flag);
                    data.writeString(msg);
                    // A two-way call with flags 0: readException rethrows an exception that the
                    // Stub side reported, and the finally block recycles both parcels either way.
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

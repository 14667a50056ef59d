/*
 * Defines a Binder interface through which one process sends a command string and gets a string
 * result back from handleInvoke in another. Stub reads the command from transaction 1, calls the
 * abstract handleInvoke and writes the result after the no-exception header. Proxy2 writes the
 * command, waits on a synchronous transact, then reads the header and the result. asInterface
 * returns the Stub directly for an in-process binder and a Proxy2 otherwise.
 */
package com.baidu.searchbox.aps.invoker.process;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InvokeListener2 extends IInterface {
    public String handleInvoke(String cmd) throws RemoteException;

    public abstract static class Stub extends Binder implements com.baidu.searchbox.aps.invoker.process.InvokeListener2 {
        public Stub() {
            attachInterface(this, "com.baidu.searchbox.aps.plugin.process.InvokeListener");
        }

        public static com.baidu.searchbox.aps.invoker.process.InvokeListener2 asInterface(IBinder binder) {
            if (null == binder) {
                return null;
            }
            IInterface intf = binder.queryLocalInterface("com.baidu.searchbox.aps.plugin.process.InvokeListener");
            if (intf != null && intf instanceof com.baidu.searchbox.aps.invoker.process.InvokeListener2) {
                return (com.baidu.searchbox.aps.invoker.process.InvokeListener2) intf;
            }

            return new Proxy2(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String cmd;
            switch (code) {
                case 1:
                    data.enforceInterface("com.baidu.searchbox.aps.plugin.process.InvokeListener");
                    cmd = data.readString();
                    String result = handleInvoke(cmd);
                    // The no-exception header must come before the result, because Proxy2 calls
                    // readException before readString; a null result travels as a null string.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                // Replies to the Binder descriptor query with the descriptor string and no
                // exception header.
                case 1598968902:
                    reply.writeString("com.baidu.searchbox.aps.plugin.process.InvokeListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy2 implements com.baidu.searchbox.aps.invoker.process.InvokeListener2 {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            public String handleInvoke(String cmd) throws RemoteException {
                String s;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.searchbox.aps.plugin.process.InvokeListener");
                    data.writeString(cmd);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    // The result is copied to a local before finally recycles the reply, because a
                    // recycled parcel must not be read.
                    s = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return s;
            }

            public IBinder asBinder() {
                return this.remote;
            }
        }
    };
}

/*
 * Defines a one-method Binder callback that lets one process signal another, with no arguments and
 * no return value. The receiving side subclasses LoadContextCallbackStub and implements
 * onCallback. The sending side passes the IBinder it received to asInterface. In the same process
 * that yields the stub itself; across processes it yields a proxy that marshals the call. Stub and
 * proxy must agree on the descriptor string and on TRANSACTION_callback, or the call is never
 * dispatched to onCallback.
 */
package com.baidu.searchbox.aps.invoker.process;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LoadContextCallback extends IInterface {
    public abstract void onCallback() throws RemoteException;

    public static abstract class LoadContextCallbackStub extends Binder implements LoadContextCallback {

        public LoadContextCallbackStub() {
            // Registering the descriptor lets queryLocalInterface in asInterface find this object,
            // so in-process callers skip the proxy.
            this.attachInterface(this, "com.baidu.searchbox.aps.plugin.process.LoadContextCallback");
        }

        public static LoadContextCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.baidu.searchbox.aps.plugin.process.LoadContextCallback");
            // A same-process binder returns the stub directly, so onCallback then runs
            // synchronously on the caller's thread with no parceling.
            if ((iin != null) && (iin instanceof LoadContextCallback)) {
                return (LoadContextCallback) iin;
            }
            return new LoadContextCallback.LoadContextCallbackStub.LoadContextCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.baidu.searchbox.aps.plugin.process.LoadContextCallback");
                    return true;
                case TRANSACTION_callback:
                    // enforceInterface rejects a parcel whose token differs from the one the proxy
                    // writes, before onCallback runs.
                    data.enforceInterface("com.baidu.searchbox.aps.plugin.process.LoadContextCallback");
                    onCallback();
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }


        private static class LoadContextCallbackProxy implements LoadContextCallback {

            private IBinder remote;

            LoadContextCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onCallback() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.baidu.searchbox.aps.plugin.process.LoadContextCallback");
                    remote.transact(TRANSACTION_callback, data, reply, 0);
                    // Reads the status the stub writes with writeNoException; if the reply carries
                    // an exception instead, it is rethrown here.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool in finally, even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }

        static final int TRANSACTION_callback = IBinder.FIRST_CALL_TRANSACTION;

    }
}

/*
 * Binder plumbing for a single call, getNewHiCipherTicket, which returns a string. asInterface
 * gives the local Stub itself when the binder lives in this process and a Proxy otherwise. The
 * Proxy writes the interface token, sends the transaction, then reads an exception status and the
 * string, which the Stub's onTransact writes in that same order.
 */
package com.baidu.bpit.aidl.uuap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which an allowed app asks the signed-in client for a fresh cipher
 * ticket. The stub answers in the service; the proxy marshals the call for the other app.
 */
public interface IHiUuapService extends IInterface {

    abstract class Stub extends Binder implements IHiUuapService {
        private static final String DESCRIPTOR = "com.baidu.bpit.aidl.uuap.IHiUuapService";
        /**
         * Proxy and Stub must agree on this code, which is the first user transaction code.
         */
        static final int TRANSACTION_getNewHiCipherTicket = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHiUuapService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface finds the Stub only when it was attached in this process, so
            // calls within the process skip parceling.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IHiUuapService) {
                return (IHiUuapService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getNewHiCipherTicket:
                    // Throws SecurityException when the caller's token is not this descriptor, so
                    // a parcel meant for another interface is refused.
                    data.enforceInterface(DESCRIPTOR);
                    String result = getNewHiCipherTicket();
                    // Written before the result because the proxy calls readException first and
                    // then readString.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IHiUuapService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getNewHiCipherTicket() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getNewHiCipherTicket, data, reply, 0);
                    // Rethrows an exception recorded in the reply; otherwise it moves past the
                    // status so readString reads the ticket.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    String getNewHiCipherTicket() throws RemoteException;
}

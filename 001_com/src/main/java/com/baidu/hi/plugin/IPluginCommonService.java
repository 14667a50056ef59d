/*
 * Defines a three-call Binder interface, getParm, getItHelp and getBaiduId, in the usual AIDL
 * form. Stub runs on the serving side and turns incoming transaction codes into calls on its own
 * abstract methods. Proxy runs on the calling side and turns each method into a transaction. Both
 * sides must agree on the descriptor, the transaction codes and the write order of each reply. A
 * nullable PluginParam result is sent as a presence int followed by the parcelable.
 */
package com.baidu.hi.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * 提供给应用插件调用的Service
 */
public interface IPluginCommonService extends IInterface {
    /**
     * A null result is carried across processes by the presence flag and arrives as null on the
     * calling side.
     */
    PluginParam getParm() throws RemoteException;

    long getItHelp() throws RemoteException;

    String getBaiduId() throws RemoteException;

    abstract class Stub extends Binder implements IPluginCommonService {
        /**
         * The descriptor is both the key for queryLocalInterface and the token that each Proxy
         * call writes and Stub enforces, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.baidu.hi.plugin.IPluginCommonService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Attaching the interface under the descriptor is what lets queryLocalInterface in
            // asInterface find this object again in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.baidu.hi.plugin.IPluginCommonService interface,
         * generating a proxy if needed.
         */
        public static IPluginCommonService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the binder yields the Stub itself, so calls are direct Java
            // calls with no parceling; otherwise a Proxy wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPluginCommonService))) {
                return ((IPluginCommonService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The codes are counted up from FIRST_CALL_TRANSACTION, so getBaiduId is code +0,
         * getItHelp +1 and getParm +2. A client built against other numbering would reach the
         * wrong method.
         */
        static final int TRANSACTION_getBaiduId = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getItHelp = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getParm = FIRST_CALL_TRANSACTION + 2;


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // INTERFACE_TRANSACTION is the standard descriptor query and is answered with
                    // the descriptor alone, with no interface token check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getBaiduId: {
                    // enforceInterface throws SecurityException when the caller's token does not
                    // match the descriptor, so mismatched clients fail before any method runs.
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getBaiduId();
                    // The no-exception header is written before the result, because Proxy reads it
                    // with readException before reading the value.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getItHelp: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = this.getItHelp();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }

                case TRANSACTION_getParm: {
                    data.enforceInterface(DESCRIPTOR);
                    PluginParam _result = this.getParm();
                    reply.writeNoException();
                    // Flag 1 means a PluginParam follows and 0 means null, and Proxy reads the
                    // same int first.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value for its
                        // writeToParcel.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default:
                    break;
            }
            // Codes this interface does not know go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPluginCommonService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public PluginParam getParm() throws RemoteException {
                // Both parcels come from the shared pool and are handed back in finally, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PluginParam _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a two-way call: transact blocks until the remote side has
                    // filled the reply.
                    mRemote.transact(Stub.TRANSACTION_getParm, _data, _reply, 0);
                    // readException rethrows here any exception the remote side reported in the
                    // reply header; otherwise it consumes the header so the result can be read.
                    _reply.readException();
                    // Reads the presence flag that Stub wrote: any non-zero value rebuilds the
                    // PluginParam through its CREATOR, and zero yields null.
                    if ((0 != _reply.readInt())) {
                        _result = PluginParam.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long getItHelp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getItHelp, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }


            @Override
            public String getBaiduId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getBaiduId, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

}

/*
 * Defines a Binder IPC callback contract that lets a remote process report login outcomes and
 * deliver byte payloads and messages. The nested stub is the receiving side: it unpacks each
 * incoming transaction and calls the matching abstract method. The private proxy is the sending
 * side: it packs arguments into a Parcel and sends them through the remote binder. Both sides rely
 * on the same descriptor, transaction codes and argument order, so changing one side without the
 * other corrupts the data read.
 */
package com.baidu.hi.push.hicore.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.baidu.hi.push.hicore.local.LocalLoginResult;
import com.baidu.hi.push.hicore.local.LocalLoginState;

public interface CoreCallback extends IInterface
{
    public static abstract class CoreCallbackStub extends Binder implements CoreCallback
    {
        /**
         * Written as the interface token by every proxy call and checked by enforceInterface in
         * onTransact, so both processes must use the identical string or calls fail.
         */
        private static final String DESCRIPTOR = "com.baidu.hi.push.hicore.service.ICoreCallback";
        /**
         * Transaction codes shared by stub and proxy to pick the method; a mismatch dispatches to
         * the wrong handler or falls through to the default.
         */
        static final int TRANSACTION_onLoginResult = 1;
        static final int TRANSACTION_onReceiveBytes = 2;
        static final int TRANSACTION_onReceiveMessage = 3;

        public CoreCallbackStub()
        {
            // Registers this object under the descriptor so queryLocalInterface in the same
            // process finds it and asInterface can skip parcelling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object itself when the binder lives in this
         * process, and otherwise a proxy that forwards each call across processes.
         */
        public static CoreCallback asInterface(IBinder iBinder)
        {
            if (iBinder == null) {
                return null;
            }

            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof CoreCallback) {
                return (CoreCallback) iInterface;
            }

            return new CoreCallbackProxy(iBinder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // Answers the framework's descriptor query by writing the interface name into the
                // reply.
                case IBinder.INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onLoginResult: {
                    data.enforceInterface(DESCRIPTOR);
                    LocalLoginState _arg0;
                    // A leading int marks each nullable parcelable: 0 means null and nothing
                    // follows, nonzero means the object's fields follow; this mirrors the 1/0 flag
                    // the proxy writes.
                    if ((0 != data.readInt())) {
                        _arg0 = LocalLoginState.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    long _arg1;
                    _arg1 = data.readLong();
                    LocalLoginResult _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = LocalLoginResult.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    this.onLoginResult(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onReceiveBytes: {
                    // Reads must follow the proxy's write order exactly (byte array, int, long),
                    // since a Parcel holds no field names.
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0;
                    _arg0 = data.createByteArray();
                    int _arg1;
                    _arg1 = data.readInt();
                    long _arg2;
                    _arg2 = data.readLong();
                    this.onReceiveBytes(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onReceiveMessage: {
                    // Argument order here is long, int, byte array, int, which differs from
                    // onReceiveBytes; each reader must match its own proxy method.
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    int _arg1;
                    _arg1 = data.readInt();
                    byte[] _arg2;
                    _arg2 = data.createByteArray();
                    int _arg3;
                    _arg3 = data.readInt();
                    this.onReceiveMessage(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class CoreCallbackProxy implements CoreCallback
        {
            /**
             * Binder of the other process; every proxy call is sent through it.
             */
            private IBinder mRemote;

            CoreCallbackProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public void onReceiveMessage(long seq, int type, byte[] buf, int length) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(CoreCallbackStub.DESCRIPTOR);
                    _data.writeLong(seq);
                    _data.writeInt(type);
                    _data.writeByteArray(buf);
                    _data.writeInt(length);
                    // Flag 0 makes this a two-way call that blocks until the remote side returns,
                    // and readException rethrows any exception the remote handler wrote into the
                    // reply.
                    mRemote.transact(CoreCallbackStub.TRANSACTION_onReceiveMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onReceiveBytes(byte[] _buf, int type, long seq) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(CoreCallbackStub.DESCRIPTOR);
                    _data.writeByteArray(_buf);
                    _data.writeInt(type);
                    _data.writeLong(seq);
                    mRemote.transact(CoreCallbackStub.TRANSACTION_onReceiveBytes, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public IBinder asBinder()
            {
                // Returns the wrapped remote binder, not the proxy, so passing this callback over
                // IPC hands on the original remote object.
                return mRemote;
            }

            public void onLoginResult(LocalLoginState localLoginState, long seq, LocalLoginResult loginResult) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(CoreCallbackStub.DESCRIPTOR);
                    // Writes 1 then the object, or just 0 for null, so the stub can rebuild null
                    // arguments as null.
                    if ((localLoginState != null)) {
                        _data.writeInt(1);
                        localLoginState.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeLong(seq);
                    if ((loginResult != null)) {
                        _data.writeInt(1);
                        loginResult.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(CoreCallbackStub.TRANSACTION_onLoginResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void onLoginResult(LocalLoginState localLoginState, long seq, LocalLoginResult loginResult) throws RemoteException;

    public void onReceiveBytes(byte[] _buf, int type, long seq) throws RemoteException;

    /**
     * The whole array is sent as is; length travels as a separate int and the shown code does not
     * use it to trim the buffer.
     */
    public void onReceiveMessage(long seq, int type, byte[] buf, int length) throws RemoteException;
}

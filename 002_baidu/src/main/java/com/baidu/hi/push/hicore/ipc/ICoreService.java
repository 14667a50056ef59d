/*
 * Declares the calls a client makes into the core service and carries them across processes with
 * Binder. A client turns an IBinder into an ICoreService through CoreServiceStub.asInterface and
 * gets either the service object itself or a CoreServiceProxy. Each proxy method writes the
 * interface token, its arguments and a fixed transaction code into a Parcel. onTransact on the
 * service side checks the token, reads the arguments back, calls the abstract method the service
 * implements and writes the result behind an exception header. Callbacks cross as binders rebuilt
 * with CoreCallback.CoreCallbackStub.asInterface, and LocalLoginInfo crosses as a Parcelable
 * behind a presence flag.
 */
package com.baidu.hi.push.hicore.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.baidu.hi.push.hicore.local.LocalLoginInfo;

import java.util.List;

/**
 * Binder interface for the core service that clients call. The stub dispatches incoming
 * transactions and the proxy marshals outgoing calls. Both must agree on codes, descriptor and
 * field order.
 */
public interface ICoreService extends IInterface {

    /**
     * Abstract, so the service supplies the interface methods. attachInterface in the constructor
     * registers this object under DESCRIPTOR, which is what lets asInterface hand same-process
     * callers the object itself instead of a proxy.
     */
    public static abstract class CoreServiceStub extends Binder implements ICoreService {
        /**
         * This is the token written at the start of each call and checked by enforceInterface. It
         * must be identical on client and service.
         */
        private static final java.lang.String DESCRIPTOR = "com.baidu.hi.push.hicore.service.ICoreService";

        /**
         * These codes are not declared in numeric order. Each value is fixed by the wire contract,
         * so adding a method means picking an unused number, not reusing one.
         */
        static final int TRANSACTION_cancel = 7;
        /**
         * Codes 1 through 16 are each used once with no gaps. FIRST_CALL_TRANSACTION is 1, so all
         * of them fall in the range the platform leaves for application calls.
         */
        static final int TRANSACTION_exchangeData = 11;
        static final int TRANSACTION_getAccountId = 13;
        static final int TRANSACTION_getCoreVersion = 14;
        static final int TRANSACTION_getState = 3;
        static final int TRANSACTION_getTimestamp = 12;
        static final int TRANSACTION_login = 4;
        static final int TRANSACTION_logout = 6;
        static final int TRANSACTION_reconnect = 5;
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_sendMessage = 9;
        static final int TRANSACTION_setAccount = 15;
        static final int TRANSACTION_setToken = 16;
        static final int TRANSACTION_submitIds = 10;
        static final int TRANSACTION_unregisterCallback = 2;
        static final int TRANSACTION_updateStatus = 8;

        public CoreServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from this process returns the local implementation directly. A remote binder
         * gets a proxy. A null binder gives null.
         */
        public static ICoreService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            // queryLocalInterface returns the object attached under this descriptor only when the
            // binder is local. A binder from another process returns null here and falls through
            // to the proxy.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ICoreService) {
                return (ICoreService) iInterface;
            }

            return new CoreServiceProxy(iBinder);
        }

        /**
         * The stub is its own binder. The proxy instead returns the remote binder it wraps.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Every case reads arguments in the same order its proxy method writes them. Results come
         * after writeNoException, because the proxy calls readException before reading any result.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the platform's descriptor query. It is answered without
                // enforceInterface or writeNoException, and the caller reads the descriptor string
                // directly.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // enforceInterface reads the token the proxy wrote first and throws
                    // SecurityException on a mismatch. It has to run before any argument is read,
                    // which is why every case below starts the same way.
                    data.enforceInterface(DESCRIPTOR);

                    CoreCallback coreCallback;
                    // A callback binder is turned back into a CoreCallback. When the caller passed
                    // null, readStrongBinder yields null and the implementation receives a null
                    // callback.
                    coreCallback = CoreCallback.CoreCallbackStub.asInterface(data.readStrongBinder());

                    registerCallback(coreCallback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);

                    CoreCallback coreCallback;
                    // When the callback comes from another process, asInterface builds a new proxy
                    // on each call. Implementations that match callbacks for unregistering should
                    // compare asBinder() results rather than the proxy objects.
                    coreCallback = CoreCallback.CoreCallbackStub.asInterface(data.readStrongBinder());

                    unregisterCallback(coreCallback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    int state;
                    // The state is sent as a plain int. The implementation decides what each value
                    // means.
                    state = getState();

                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                }
                case TRANSACTION_login: {
                    data.enforceInterface(DESCRIPTOR);
                    LocalLoginInfo loginInfo;
                    
                    // A leading int of 0 means the client passed a null LocalLoginInfo. Any other
                    // value means the parcelled fields follow.
                    if (0 != data.readInt()) {
                        loginInfo = LocalLoginInfo.CREATOR.createFromParcel(data);
                    } else {
                        loginInfo = null;
                    }
                    login(loginInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    LocalLoginInfo loginInfo;

                    // Same presence flag as login: 0 stands for null, and anything else means
                    // LocalLoginInfo.CREATOR reads the fields that follow.
                    if (0 != data.readInt()) {
                        loginInfo = LocalLoginInfo.CREATOR.createFromParcel(data);
                    } else {
                        loginInfo = null;
                    }
                    reconnect(loginInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_logout: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments and no result, so the reply carries only the exception header.
                    // The caller still blocks until this returns.
                    logout();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface(DESCRIPTOR);
                    cancel();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    String status;
                    // readString yields null when the client sent a null status, and that null is
                    // passed on unchanged.
                    status = data.readString();

                    long resourceId;
                    resourceId = data.readLong();

                    updateStatus(status, resourceId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String msg;
                    // The order on the wire is string, int, long, long, matching the proxy.
                    // Swapping the two long reads would still run but would exchange msgId and
                    // resourceId.
                    msg = data.readString();

                    int msgType;
                    msgType = data.readInt();

                    long msgId;
                    msgId = data.readLong();

                    long resourceId;
                    resourceId = data.readLong();

                    boolean _result = sendMessage(msg, msgType, msgId, resourceId);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false. The proxy treats
                    // any nonzero value as true.
                    reply.writeInt((_result?1:0));
                    return true;
                }
                case TRANSACTION_submitIds: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> ids;
                    ids = data.createStringArrayList();

                    long resourceId;
                    resourceId = data.readLong();

                    // submitIds returns its boolean the same way as sendMessage, as 1 or 0.
                    boolean _result = submitIds(ids, resourceId);
                    reply.writeNoException();
                    reply.writeInt((_result?1:0));
                    return true;
                }
                // The out-buffer contents are not sent in. Only its length is, with -1 standing
                // for null. The service allocates a zeroed array of that length, exchangeData
                // fills it, and the array is written back after the int result.
                case TRANSACTION_exchangeData: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] inBuf;
                    // createByteArray returns null when the client passed a null inBuf, so
                    // exchangeData has to accept a null input.
                    inBuf = data.createByteArray();

                    int oldLength;
                    oldLength = data.readInt();
                    byte[] outBuf;
                    // A length of 0 still produces an empty, non-null array. Only a negative
                    // length gives null.
                    if(oldLength >= 0) {
                        outBuf = new byte[oldLength];
                    }  else {
                        outBuf = null;
                    }

                    int startPos;
                    // startPos and length are forwarded as received. Nothing here checks them
                    // against either buffer.
                    startPos = data.readInt();

                    int length;
                    length = data.readInt();
                    int _result;
                    // The int result and the array are both always written, so even a negative
                    // result sends the whole outBuf back. With a 16-byte client buffer, 16 bytes
                    // go out here, and they stay zero unless exchangeData wrote into them.
                    _result = exchangeData(inBuf, outBuf, startPos, length);

                    reply.writeNoException();
                    reply.writeInt(_result);
                    // This must come after the int result, because the proxy reads the result
                    // first and then copies the array.
                    reply.writeByteArray(outBuf);
                    return true;
                }
                case TRANSACTION_getTimestamp: {
                    data.enforceInterface(DESCRIPTOR);

                    long _result;
                    _result = getTimestamp();

                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getAccountId: {
                    data.enforceInterface(DESCRIPTOR);
                    String account;
                    account = data.readString();
                    long _result;
                    _result = getAccountId(account);

                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getCoreVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result;
                    // writeString accepts null, so a null version reaches the client as null from
                    // readString.
                    _result = getCoreVersion();

                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setAccount: {
                    data.enforceInterface(DESCRIPTOR);
                    String account;
                    account = data.readString();
                    // setAccount and setToken return nothing, but the proxy uses flags 0. The
                    // client therefore still waits for this reply and for any exception.
                    setAccount(account);

                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setToken: {
                    data.enforceInterface(DESCRIPTOR);
                    String token;
                    token = data.readString();
                    setToken(token);

                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed here go to Binder.onTransact, which handles the platform's own
            // codes and returns false for anything else.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side marshaller. Each method obtains two pooled parcels, writes the token and
         * arguments, makes a blocking transact call, rethrows any remote exception, and recycles
         * both parcels in finally.
         */
        private static class CoreServiceProxy implements ICoreService {
            /**
             * The binder passed to asInterface. Every proxy call transacts through it.
             */
            private IBinder mRemote;

            CoreServiceProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void registerCallback(CoreCallback coreCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CoreServiceStub.DESCRIPTOR);
                    // A null callback is sent as a null binder. The stub then passes null on to
                    // the implementation.
                    data.writeStrongBinder((null != coreCallback) ? coreCallback.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    // Flags 0 make transact block until onTransact has returned. readException
                    // then rethrows any exception the stub reported, so a failure inside the
                    // service's registerCallback surfaces here as an exception.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterCallback(CoreCallback coreCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CoreServiceStub.DESCRIPTOR);
                    // Passes coreCallback.asBinder() exactly as registerCallback does, so the
                    // service receives the same binder for the same callback object.
                    data.writeStrongBinder((null != coreCallback) ? coreCallback.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CoreServiceStub.DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getState, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void login(LocalLoginInfo loginInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CoreServiceStub.DESCRIPTOR);
                    // This presence flag must match the readInt check in the stub's login case.
                    if(null != loginInfo) {
                        data.writeInt(1);
                        // writeToParcel gets flags 0, not PARCELABLE_WRITE_RETURN_VALUE, because
                        // the object travels only as an argument. CREATOR in the stub must read
                        // fields in the order this writes them.
                        loginInfo.writeToParcel(data, 0);
                    } else{
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_login, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void reconnect(LocalLoginInfo loginInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CoreServiceStub.DESCRIPTOR);
                    if(null!= loginInfo) {
                        data.writeInt(1);
                        loginInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_reconnect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void logout() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CoreServiceStub.DESCRIPTOR);
                    mRemote.transact(TRANSACTION_logout, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void cancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CoreServiceStub.DESCRIPTOR);
                    mRemote.transact(TRANSACTION_cancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void updateStatus(String status, long resourceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CoreServiceStub.DESCRIPTOR);
                    data.writeString(status);
                    data.writeLong(resourceId);
                    mRemote.transact(TRANSACTION_updateStatus, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The interface calls the third argument seq, while the stub names it msgId. The value
             * is still the third field on the wire.
             */
            public boolean sendMessage(String msg, int msgType, long seq, long resourceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(CoreServiceStub.DESCRIPTOR);
                    data.writeString(msg);
                    data.writeInt(msgType);
                    data.writeLong(seq);
                    data.writeLong(resourceId);
                    mRemote.transact(TRANSACTION_sendMessage, data, reply, 0);
                    reply.readException();
                    _result = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public boolean submitIds(List<String> ids, long resourceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(CoreServiceStub.DESCRIPTOR);
                    // writeStringList accepts a null list, and the stub's createStringArrayList
                    // then returns null.
                    data.writeStringList(ids);
                    data.writeLong(resourceId);
                    this.mRemote.transact(TRANSACTION_submitIds, data, reply, 0);
                    reply.readException();
                    _result = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * The contents of outBuf are ignored on the way out. Only its length is sent, with -1
             * for null, and the service's bytes are copied into it afterwards. For example, a
             * 16-byte outBuf sends 16, and the reply array must also be 16 bytes.
             */
            public int exchangeData(byte[] inBuf, byte[] outBuf, int startPos, int length) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(CoreServiceStub.DESCRIPTOR);
                    data.writeByteArray(inBuf);
                    int _arg1Length;
                    // A null outBuf is encoded as -1 so the stub can tell it apart from an empty
                    // array, which is sent as 0.
                    _arg1Length = outBuf != null?outBuf.length:-1;
                    data.writeInt(_arg1Length);
                    data.writeInt(startPos);
                    data.writeInt(length);
                    mRemote.transact(TRANSACTION_exchangeData, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                    // readByteArray copies into the existing outBuf, so the caller sees the result
                    // through its own array. The reply's array length must equal outBuf.length, or
                    // the platform throws.
                    reply.readByteArray(outBuf);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public long getTimestamp() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long _result;
                try {
                    data.writeInterfaceToken(CoreServiceStub.DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getTimestamp, data, reply, 0);
                    reply.readException();
                    _result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public long getAccountId(String account) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long _result;
                try {
                    data.writeInterfaceToken(CoreServiceStub.DESCRIPTOR);
                    data.writeString(account);
                    this.mRemote.transact(TRANSACTION_getAccountId, data, reply, 0);
                    reply.readException();
                    _result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public String getCoreVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(CoreServiceStub.DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCoreVersion, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public void setAccount(String account) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CoreServiceStub.DESCRIPTOR);
                    data.writeString(account);
                    this.mRemote.transact(TRANSACTION_setAccount, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setToken(String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CoreServiceStub.DESCRIPTOR);
                    data.writeString(token);
                    mRemote.transact(TRANSACTION_setToken, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Implementations must accept a null callback, since the stub forwards null when a client
     * registers null.
     */
    public void registerCallback(CoreCallback callback) throws RemoteException;

    public void unregisterCallback(CoreCallback callback) throws RemoteException;

    public int getState() throws RemoteException;

    /**
     * In-process callers pass their own LocalLoginInfo object, while remote callers deliver a new
     * copy built by CREATOR. Changes the implementation makes to it therefore reach the caller
     * only in-process.
     */
    public void login(LocalLoginInfo loginInfo) throws RemoteException;

    public void reconnect(LocalLoginInfo loginInfo) throws RemoteException;

    public void logout() throws RemoteException;

    public void cancel() throws RemoteException;

    public void updateStatus(String status, long resourceId) throws RemoteException;

    public boolean sendMessage(String msg, int msgType, long seq, long resourceId) throws RemoteException;

    /**
     * In-process callers hand over their own List object, while remote callers deliver a fresh
     * list rebuilt from the parcel. Changes the implementation makes to ids reach the caller only
     * in-process.
     */
    public boolean submitIds(List<String> ids, long resourceId) throws RemoteException;

    /**
     * In-process, outBuf is the caller's array with its existing contents. A remote call gives the
     * implementation a new zeroed array of the same length, so an implementation must not rely on
     * reading outBuf. A null outBuf arrives as null either way.
     */
    public int exchangeData(byte[] inBuf, byte[] outBuf, int startPos, int length) throws RemoteException;

    public long getTimestamp() throws RemoteException;

    public long getAccountId(String account) throws RemoteException;

    public String getCoreVersion() throws RemoteException;

    public void setAccount(String account) throws RemoteException;

    public void setToken(String token) throws RemoteException;
}

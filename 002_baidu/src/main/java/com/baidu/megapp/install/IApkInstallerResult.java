/*
 * A hand-written Binder interface for install results. The Proxy writes the interface token and
 * arguments into a Parcel and transacts; InstallResultStub.onTransact checks the token, reads the
 * arguments back in the same order and calls the matching method. asInterface returns the stub
 * itself when the binder lives in this process, so marshalling is skipped. Descriptor, transaction
 * codes and argument order must agree on both sides, or the data read is corrupted.
 */
package com.baidu.megapp.install;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * How the installer service (which may run in a process of its own) hands an install's result to
 * the package manager's process: {@link ApkInstallerResultService} serves it, ApkInstallerService
 * binds to it.
 */
public interface IApkInstallerResult extends IInterface {

    void onInstallFailed(String packageName, String srcPathWithScheme, String reason) throws RemoteException;

    void onInstallSuccess(String packageName, String srcPathWithScheme, String destPath, int versionCode,
            String versionName, String processMode, String exportedPackage) throws RemoteException;

    /**
     * The serving side; {@link #asInterface} gives the calling side.
     */
    abstract class InstallResultStub extends Binder implements IApkInstallerResult {

        /**
         * Must be the same on both sides: enforceInterface rejects a parcel whose token differs,
         * and queryLocalInterface finds the local stub only by this string.
         */
        private static final String DESCRIPTOR = "com.baidu.megapp.install.IApkInstallerResult";
        /**
         * Codes start at FIRST_CALL_TRANSACTION. A new method needs a new code in both the stub
         * and the proxy, and reusing a number would send a call to the wrong method.
         */
        static final int TRANSACTION_onInstallFailed = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onInstallSuccess = IBinder.FIRST_CALL_TRANSACTION + 1;

        public InstallResultStub() {
            // Registers this stub under DESCRIPTOR so that queryLocalInterface in the same process
            // returns it.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service itself when it runs in this process, else a proxy that calls it through the
         * binder.
         */
        public static IApkInstallerResult asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process no parcel is made, and the call runs directly on the stub on the
            // caller's thread.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IApkInstallerResult) {
                return (IApkInstallerResult) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the system's descriptor query; replying with DESCRIPTOR
                // tells the caller what this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onInstallFailed:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the strings are read in the order
                    // the proxy wrote them: package, source path, reason.
                    onInstallFailed(data.readString(), data.readString(), data.readString());
                    // Tells the proxy's readException that the call returned normally.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onInstallSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    // versionCode is the fourth value, an int between destPath and versionName,
                    // matching where the proxy calls writeInt.
                    onInstallSuccess(data.readString(), data.readString(), data.readString(), data.readInt(),
                            data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Other codes go to Binder, which answers the system codes and returns false
                    // for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements IApkInstallerResult {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // The proxy returns the remote binder while the stub returns itself, so asBinder
                // always gives the object that the other side talks to.
                return remote;
            }

            @Override
            public void onInstallFailed(String packageName, String srcPathWithScheme, String reason)
                    throws RemoteException {
                // Parcels come from a pool and go back to it in finally, even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(srcPathWithScheme);
                    data.writeString(reason);
                    // Flag 0 makes the call synchronous: the caller blocks until the method on the
                    // other side returns.
                    remote.transact(TRANSACTION_onInstallFailed, data, reply, 0);
                    // Rethrows an exception that the stub side wrote, so a failure in the remote
                    // method reaches the caller.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onInstallSuccess(String packageName, String srcPathWithScheme, String destPath,
                    int versionCode, String versionName, String processMode, String exportedPackage)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(srcPathWithScheme);
                    data.writeString(destPath);
                    data.writeInt(versionCode);
                    data.writeString(versionName);
                    data.writeString(processMode);
                    data.writeString(exportedPackage);
                    // Same pattern as onInstallFailed; the order written here must stay the order
                    // that onTransact reads.
                    remote.transact(TRANSACTION_onInstallSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

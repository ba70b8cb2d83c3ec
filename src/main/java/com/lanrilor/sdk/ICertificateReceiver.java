/*
 * Binder contract, in AIDL style, with two callbacks: a delivered certificate or a failure status.
 * Stub is the receiving side; it registers under DESCRIPTOR and sends incoming transactions to the
 * abstract methods. Proxy is the sending side; it marshals arguments into a Parcel, transacts on
 * the remote binder and rethrows any exception recorded in the reply. Both sides must agree on the
 * descriptor, the transaction codes and the argument layout.
 */
package com.lanrilor.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanrilor.bizlib.model.CertificateDefinition;

/**
 * Binder interface through which the agent sends a requested certificate back to the app.
 */
public interface ICertificateReceiver extends IInterface {

    void onCertificateReceived(CertificateDefinition certificate) throws RemoteException;

    void onCertificateRequestFailed(int statusCode) throws RemoteException;

    /** app side: receives the calls */
    abstract class Stub extends Binder implements ICertificateReceiver {
        private static final String DESCRIPTOR = "com.lanrilor.sdk.ICertificateReceiver";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION, and Proxy and onTransact must use the same
         * numbering or each call reaches the wrong method.
         */
        static final int TRANSACTION_onCertificateReceived = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onCertificateRequestFailed = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Lets queryLocalInterface find this object, so asInterface returns it directly to
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /** the local object in the same process, else a proxy; null for null */
        public static ICertificateReceiver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICertificateReceiver) {
                return (ICertificateReceiver) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onCertificateReceived:
                    // enforceInterface checks the descriptor token that the proxy wrote and throws
                    // SecurityException on a mismatch.
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int marks null: 0 means no certificate, and otherwise the
                    // Parcelable fields follow, matching Proxy's writeInt(1) followed by
                    // writeToParcel.
                    onCertificateReceived(data.readInt() != 0 ? CertificateDefinition.CREATOR.createFromParcel(data) : null);
                    // Writes the no-exception marker that the proxy's readException expects.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCertificateRequestFailed:
                    data.enforceInterface(DESCRIPTOR);
                    onCertificateRequestFailed(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder, which also handles system transactions such as
                    // interface queries.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICertificateReceiver {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onCertificateReceived(CertificateDefinition certificate) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (certificate != null) {
                        data.writeInt(1);
                        certificate.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags of 0 make the call synchronous, so it waits for the reply.
                    mRemote.transact(TRANSACTION_onCertificateReceived, data, reply, 0);
                    // Rethrows an exception that the stub side recorded in the reply.
                    reply.readException();
                } finally {
                    // Parcels come from a pool and are returned in finally, even when transact
                    // throws.
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public void onCertificateRequestFailed(int statusCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(statusCode);
                    mRemote.transact(TRANSACTION_onCertificateRequestFailed, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }
        }
    }
}

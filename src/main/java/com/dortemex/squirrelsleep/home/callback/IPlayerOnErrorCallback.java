/*
 * Carries a player error code and message over a binder as a one-way call. A receiver extends Stub
 * and implements onError. A sender gets an IPlayerOnErrorCallback from asInterface. In another
 * process that is a Proxy, which parcels the call for Stub.onTransact to unpack; in the same
 * process it is the Stub itself, called directly.
 */
package com.dortemex.squirrelsleep.home.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The player's error callback, handed to IMediaService.setErrorCallback. Written in the form the
 * AIDL compiler gives for {@code oneway interface IPlayerOnErrorCallback { void onError(int what,
 * String msg); }}.
 */
public interface IPlayerOnErrorCallback extends IInterface {

    void onError(int what, String msg) throws RemoteException;

    abstract class Stub extends Binder implements IPlayerOnErrorCallback {
        /**
         * Both sides write or check this token, and a parcel carrying a different one fails
         * enforceInterface.
         */
        private static final String DESCRIPTOR = "com.dortemex.squirrelsleep.home.callback.IPlayerOnErrorCallback";
        /**
         * Proxy and Stub must agree on this code; it is the first code open to app-defined calls.
         */
        static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION);

        public Stub() {
            // This registration is what lets queryLocalInterface return this object within its own
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPlayerOnErrorCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPlayerOnErrorCallback) {
                return (IPlayerOnErrorCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onError: {
                    // Reads in the order Proxy wrote: token, then what, then msg.
                    data.enforceInterface(DESCRIPTOR);
                    int what = data.readInt();
                    String msg = data.readString();
                    this.onError(what, msg);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPlayerOnErrorCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onError(int what, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(what);
                    _data.writeString(msg);
                    // With FLAG_ONEWAY and no reply parcel, transact returns without waiting, and
                    // no result or exception from the receiver comes back.
                    mRemote.transact(Stub.TRANSACTION_onError, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // This sits in finally, so the parcel is recycled even when transact throws.
                    _data.recycle();
                }
            }
        }
    }
}

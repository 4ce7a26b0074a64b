/*
 * Defines the remote control contract for a media playback service and the Binder plumbing that
 * carries its calls between processes. A client passes the binder it receives to Stub.asInterface.
 * In the service's own process that returns the implementing Stub itself; elsewhere it returns a
 * Proxy that packs each call into a Parcel holding the interface token, the arguments and a
 * per-method transaction code. Binder delivers that Parcel to Stub.onTransact, which checks the
 * token, unpacks the arguments in the same order, calls the service's implementation and writes an
 * exception header and the result back. When a transaction is reported as unhandled, a Proxy falls
 * back to a process-wide implementation registered through setDefaultImpl, and Default supplies a
 * neutral answer for every method.
 */
package com.dortemex.squirrelsleep.home.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.dortemex.squirrelsleep.home.callback.IPlayerOnErrorCallback;
import com.dortemex.squirrelsleep.home.model.AudioConfig;

import java.util.List;

/**
 * Playback operations a client can invoke; each declares RemoteException because a call may cross
 * into another process and fail there or in transit. Booleans, ints and longs travel as plain
 * values, AudioConfig as a Parcelable, and the error callback as a binder.
 */
public interface IMediaService extends IInterface {

    /**
     * Across processes the service receives a list rebuilt from its parcelled form, so later
     * changes to the caller's own list do not reach the service; a same-process call passes the
     * list object directly.
     */
    void setPlaylist(List<AudioConfig>audioList) throws RemoteException;

    boolean playIndex(int index)throws RemoteException;

    /**
     * The array travels with a length prefix, so a null array arrives as null rather than as an
     * empty one.
     */
    void setPlayOrder(int[] order) throws RemoteException;

    int[] getPlayOrder()throws RemoteException;

    void setPlayMode(int mode) throws RemoteException;

    int getPlayMode() throws RemoteException;

    void setVolume(int volumeSliderValue) throws RemoteException;

    void stop() throws RemoteException;

    void pause() throws RemoteException;

    void resume() throws RemoteException;

    boolean next()throws RemoteException;

    boolean previous() throws RemoteException;

    int getCurrentIndex() throws RemoteException;

    /**
     * May yield null; the wire format carries a presence marker ahead of the object so that null
     * survives the trip.
     */
    AudioConfig getCurrentConfig()throws RemoteException;

    long getDuration()throws RemoteException;

    boolean seekTo(long position)throws RemoteException;

    boolean isLooping() throws RemoteException;

    boolean isRepeating()throws RemoteException;

    boolean isPlaying() throws RemoteException;

    int getState() throws RemoteException;

    boolean isMuted() throws RemoteException;

    /**
     * The callback crosses as a binder so the service can call back into the caller's process;
     * null is accepted and sent as a null binder.
     */
    void setErrorCallback(IPlayerOnErrorCallback callback)throws RemoteException;


    /**
     * Base class for the service-side implementation; because it is a Binder, an instance can be
     * handed to other processes, and their calls arrive through onTransact.
     */
    public static abstract class Stub extends Binder implements IMediaService {
        /**
         * Token written at the head of every request and checked by enforceInterface, and also the
         * key under which the Stub registers itself for local lookup; both sides must use the
         * identical string or each method call is rejected.
         */
        private static final String DESCRIPTOR = "com.dortemex.squirrelsleep.home.media.IMediaService";
        /**
         * Each code tells onTransact which method a Parcel is for, and the Proxy and onTransact
         * must agree on every number. The 22 codes run from FIRST_CALL_TRANSACTION to
         * FIRST_CALL_TRANSACTION + 21, one per interface method; they need not follow declaration
         * order, but they must stay unique, and renumbering breaks any peer built with a different
         * mapping.
         */
        static final int TRANSACTION_playIndex = (IBinder.FIRST_CALL_TRANSACTION );
        static final int TRANSACTION_isPlaying = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_isLooping = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_isMuted = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_next = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_pause = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getState = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getCurrentIndex = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_seekTo = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_setPlaylist = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_setPlayMode = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_setPlayOrder = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getPlayOrder = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_isRepeating = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_getPlayMode = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_setVolume = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_setErrorCallback = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_getDuration = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_getCurrentConfig = (IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_resume = (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_previous = (IBinder.FIRST_CALL_TRANSACTION + 21);

        /**
         * attachInterface registers this object under DESCRIPTOR so that queryLocalInterface
         * returns it; without this step asInterface would wrap even a same-process Stub in a Proxy
         * and marshal every call.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder with a local IMediaService registered under
         * DESCRIPTOR gives that object, so calls become plain method calls with arguments passed
         * by reference. Any other binder is wrapped in a new Proxy that marshals each call.
         */
        public static IMediaService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (IMediaService) ((iin != null && iin instanceof IMediaService) ? (IMediaService) iin : new Proxy(obj));
            }
        }

        /**
         * Returns the fallback shared by every Proxy in this process, or null if none has been
         * installed.
         */
        public static IMediaService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        // Only the first non-null implementation is accepted.
        public static boolean setDefaultImpl(IMediaService impl) {
            // Returns false both when a fallback is already in place and when impl is null, so the
            // caller can tell whether its object was installed.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches each incoming call. Every method case checks the token, reads the arguments
         * in exactly the order the matching Proxy method wrote them, invokes the implementation,
         * and writes writeNoException before any result so the Proxy's readException finds the
         * header first. Returning true tells Binder that the code was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Binder sends this code to ask for the interface name; answering with DESCRIPTOR
                // lets a peer learn which interface this binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_playIndex: {
                    // enforceInterface consumes the token the Proxy wrote first and throws
                    // SecurityException if it differs, which also leaves the read position on the
                    // first argument.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.playIndex(data.readInt());
                    reply.writeNoException();
                    // Booleans travel as int 1 for true and 0 for false; the Proxy treats any
                    // nonzero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isPlaying: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isPlaying();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isLooping: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isLooping();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isMuted: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isMuted();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_next: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.next();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    // Void methods write only the exception header, which the Proxy's
                    // readException consumes to learn that the call completed.
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resume: {
                    data.enforceInterface(DESCRIPTOR);
                    this.resume();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_previous: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.previous();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(DESCRIPTOR);
                    this.pause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    // Plain ints such as the state and the index are written unchanged with
                    // writeInt and read back with readInt.
                    int _result = this.getState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getCurrentIndex: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getCurrentIndex();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_seekTo: {
                    data.enforceInterface(DESCRIPTOR);
                    // The position is read with readLong to match the Proxy's writeLong, so all 64
                    // bits survive.
                    boolean _result = this.seekTo(data.readLong());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setPlaylist: {
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArrayList reads the size that writeTypedList wrote and rebuilds
                    // each element through AudioConfig.CREATOR; a size of -1 yields null.
                    this.setPlaylist(data.createTypedArrayList(AudioConfig.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPlayMode: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setPlayMode(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPlayOrder: {
                    data.enforceInterface(DESCRIPTOR);
                    // createIntArray reads the length prefix and the elements written by
                    // writeIntArray; a length of -1 yields null.
                    this.setPlayOrder(data.createIntArray());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPlayOrder: {
                    data.enforceInterface(DESCRIPTOR);
                    int[] _result = this.getPlayOrder();
                    reply.writeNoException();
                    // writeIntArray writes a null result as length -1, which the Proxy's
                    // createIntArray turns back into null.
                    reply.writeIntArray(_result);
                    return true;
                }
                case TRANSACTION_isRepeating: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isRepeating();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getPlayMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getPlayMode();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setVolume(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setErrorCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder returns the binder the client passed in, and the callback
                    // Stub's asInterface wraps it so the implementation can call back across
                    // processes.
                    this.setErrorCallback(IPlayerOnErrorCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    long _result = this.getDuration();
                    reply.writeNoException();
                    // The duration is written as a long, matching the Proxy's readLong.
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getCurrentConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    AudioConfig _result = this.getCurrentConfig();
                    reply.writeNoException();
                    // A Parcelable cannot write a null of itself, so an int marker comes first: 1
                    // followed by the object's fields, or 0 alone. PARCELABLE_WRITE_RETURN_VALUE
                    // tells writeToParcel that the object is being written as a return value.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
                default:
                    // Unlisted codes go to Binder's own handling, which reports them as unhandled;
                    // the caller's transact then returns false, which is the case in which a Proxy
                    // turns to the default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMediaService {
            /**
             * Static, so one fallback serves every Proxy in the process; it is set only through
             * Stub.setDefaultImpl and read through getDefaultImpl.
             */
            public static IMediaService sDefaultImpl;
            /**
             * The service's binder, possibly in another process; every call goes through its
             * transact.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the remote binder rather than the Proxy, so passing this object on hands
             * over the service's binder itself.
             */
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void setPlaylist(List<AudioConfig> audioList) throws RemoteException {
                // obtain takes Parcels from a shared pool; the finally block must return them with
                // recycle, and neither may be touched afterwards.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // The token goes first and the list second, which is the order that the
                    // setPlaylist case in onTransact reads them.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(audioList);
                    // transact returns false when the far side did not handle the code; only then,
                    // and only if a fallback is registered, is the call replayed on that fallback,
                    // and the reply is not read.
                    boolean _status = mRemote.transact(TRANSACTION_setPlaylist, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setPlaylist(audioList);
                        return;
                    }

                    // readException throws the exception the service recorded, or returns quietly
                    // after writeNoException; it must run before any result is read.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public boolean playIndex(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    boolean _result1;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    boolean _status = this.mRemote.transact(TRANSACTION_playIndex, _data, _reply, 0);
                    // A handled reply, or the absence of any fallback, leads to reading the header
                    // and then the boolean int; for example a reply of 1 gives true and 0 gives
                    // false. Otherwise the fallback answers.
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result1 = 0 != _reply.readInt();
                        return _result1;
                    }

                    _result1 = Stub.getDefaultImpl().playIndex(index);
                    return _result1;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public boolean isPlaying() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    boolean _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_isPlaying, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = 0 != _reply.readInt();
                        return _result;
                    }

                    _result = Stub.getDefaultImpl().isPlaying();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int[] getPlayOrder() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getPlayOrder, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // createIntArray reads the length prefix and then that many ints; a length
                        // of -1 returns null.
                        int[] order = _reply.createIntArray();
                        return order;
                    }

                    _result = Stub.getDefaultImpl().getPlayOrder();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getCurrentIndex() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    int _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getCurrentIndex, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The reply carries the header followed by one int, read in that order.
                        _result = _reply.readInt();
                        return _result;
                    }

                    _result = Stub.getDefaultImpl().getCurrentIndex();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getPlayMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    int _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getPlayMode, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    }

                    _result = Stub.getDefaultImpl().getPlayMode();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    int _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getState, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    }

                    _result = Stub.getDefaultImpl().getState();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public AudioConfig getCurrentConfig() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                AudioConfig _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getCurrentConfig, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Reads the presence marker written by onTransact: a nonzero value means
                        // an AudioConfig follows and is rebuilt through CREATOR, while 0 means the
                        // service returned null.
                        if (0 != _reply.readInt()) {
                            _result = (AudioConfig) AudioConfig.CREATOR.createFromParcel(_reply);
                        } else {
                            _result = null;
                        }

                        return _result;
                    }

                    _result = Stub.getDefaultImpl().getCurrentConfig();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void setPlayMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The mode is sent as a single int that the service reads with readInt.
                    _data.writeInt(mode);
                    boolean _status = this.mRemote.transact(TRANSACTION_setPlayMode, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setPlayMode(mode);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public boolean isLooping() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    boolean _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_isLooping, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = 0 != _reply.readInt();
                        return _result;
                    }

                    _result = Stub.getDefaultImpl().isLooping();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public boolean seekTo(long position) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    boolean _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The position goes out as a long; the result comes back as the usual 1 or 0
                    // int.
                    _data.writeLong(position);
                    boolean _status = this.mRemote.transact(TRANSACTION_seekTo, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = 0 != _reply.readInt();
                        return _result;
                    }

                    _result = Stub.getDefaultImpl().seekTo(position);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void setVolume(int i) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The value is sent unchanged as one int, and this Proxy does not check its
                    // range.
                    _data.writeInt(i);
                    boolean _status = mRemote.transact(TRANSACTION_setVolume, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setVolume(i);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void setErrorCallback(IPlayerOnErrorCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                IBinder callbackBinder = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Calling asBinder on a null callback would throw NullPointerException, so a
                    // null callback is sent as a null binder instead.
                    if (callback != null) {
                        callbackBinder = callback.asBinder();
                    }

                    _data.writeStrongBinder(callbackBinder);
                    boolean _status = this.mRemote.transact(TRANSACTION_setErrorCallback, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        // The fallback receives the original callback object, not its binder.
                        Stub.getDefaultImpl().setErrorCallback(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public boolean next() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    boolean _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_next, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Any nonzero reply int means true, matching the 1 or 0 that onTransact
                        // writes.
                        _result = 0 != _reply.readInt();
                        return _result;
                    }

                    _result = Stub.getDefaultImpl().next();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public long getDuration() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getDuration, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // readLong matches the writeLong used for the result in onTransact.
                        _result = _reply.readLong();
                        return _result;
                    }

                    _result = Stub.getDefaultImpl().getDuration();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void setPlayOrder(int[] order) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeIntArray writes the length and then the elements; a null array is
                    // written as length -1.
                    _data.writeIntArray(order);
                    boolean _status = this.mRemote.transact(TRANSACTION_setPlayOrder, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setPlayOrder(order);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void resume() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // resume sends no arguments, only the token, and reads back only the exception
                    // header.
                    boolean _status = this.mRemote.transact(TRANSACTION_resume, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().resume();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public boolean previous() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    boolean _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_previous, _data, _reply, 0);
                    // Follows the same read order as next: the header first, then the boolean int.
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = 0 != _reply.readInt();
                        return _result;
                    }

                    _result = Stub.getDefaultImpl().previous();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // stop and pause carry no arguments; the reply is only the exception header.
                    boolean _status = this.mRemote.transact(TRANSACTION_stop, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().stop();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void pause() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_pause, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().pause();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public boolean isRepeating() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    boolean _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Stub.TRANSACTION_isRepeating is the same constant the other methods use
                    // unqualified.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_isRepeating, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = 0 != _reply.readInt();
                        return _result;
                    }

                    _result = Stub.getDefaultImpl().isRepeating();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }


            }

            public boolean isMuted() throws RemoteException {
               Parcel _data = Parcel.obtain();
               Parcel _reply = Parcel.obtain();

                try {
                    boolean _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_isMuted, _data, _reply, 0);
                    // Same boolean pattern as isPlaying: a handled reply is read as the header
                    // plus an int, and otherwise the registered fallback answers.
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = 0 != _reply.readInt();
                        return _result;
                    }

                    _result = Stub.getDefaultImpl().isMuted();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * Neutral implementation in which setters do nothing and queries return false, 0, 0L or null.
     * Because it is not backed by any binder, asBinder returns null. It can be installed with
     * setDefaultImpl or extended to override only some methods.
     */
    class Default implements IMediaService {

        public void setPlaylist(List<AudioConfig> audioList) throws RemoteException {
        }

        public boolean playIndex(int index) throws RemoteException {
            return false;
        }

        public boolean isPlaying() throws RemoteException {
            return false;
        }

        /**
         * Returns null rather than an empty array, so callers of getPlayOrder need to handle null.
         */
        public int[] getPlayOrder() throws RemoteException {
            return null;
        }

        public int getCurrentIndex() throws RemoteException {
            return 0;
        }

        public int getPlayMode() throws RemoteException {
            return 0;
        }

        public int getState() throws RemoteException {
            return 0;
        }

        /**
         * No binder stands behind this object, so it cannot itself be sent to another process.
         */
        public IBinder asBinder() {
            return null;
        }

        @Override
        public AudioConfig getCurrentConfig() throws RemoteException {
            // Null here matches the 0 marker case that a remote getCurrentConfig can also produce.
            return null;
        }

        public void setPlayMode(int mode) throws RemoteException {
        }

        public boolean isLooping() throws RemoteException {
            return false;
        }

        public boolean seekTo(long position) throws RemoteException {
            return false;
        }

        public void setVolume(int volume) throws RemoteException {
        }

        public void setErrorCallback(IPlayerOnErrorCallback callback) throws RemoteException {
        }

        public boolean next() throws RemoteException {
            return false;
        }

        /**
         * Zero is returned for the duration, the same neutral value as the int queries.
         */
        public long getDuration() throws RemoteException {
            return 0L;
        }

        public void setPlayOrder(int[] order) throws RemoteException {
        }

        public void stop() throws RemoteException {
        }

        public void resume() throws RemoteException {
        }

        public boolean previous() throws RemoteException {
            return false;
        }

        @Override
        public boolean isRepeating() throws RemoteException {
            return false;
        }

        @Override
        public boolean isMuted() throws RemoteException {
            return false;
        }

        /**
         * Empty body, like the other void methods here; pausing through Default has no effect.
         */
        @Override
        public void pause() throws RemoteException {
            
        }
    }
}

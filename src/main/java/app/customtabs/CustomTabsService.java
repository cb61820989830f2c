/*
 * Defines a binder interface for a tab service, with the two ends that carry its calls between
 * processes. A caller gets an instance through Stub.asInterface, which returns the local object
 * when the binder lives in the same process and otherwise wraps the binder in Proxy. Proxy writes
 * the interface token and the arguments into a Parcel and sends them under a numeric transaction
 * code. On the serving side, Stub.onTransact checks the token, reads the arguments back in the
 * same order, calls the method a subclass supplies, and writes a status and the result into the
 * reply. Both ends must agree on the token, the codes and the argument order.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method except warmUp and getExtraCommandResult takes the session's callback as its first
 * argument; Uri and Bundle arguments may be null because the wire format carries a presence flag
 * for each one.
 */
public interface CustomTabsService extends IInterface {
    boolean warmUp(long flags) throws RemoteException;

    boolean mayLaunchUrl(CustomTabsCallback customTabsCallback, Uri uri, Bundle bundle);

    int extraCommand(CustomTabsCallback customTabsCallback, String str, Bundle bundle);

    boolean validateRelationship(CustomTabsCallback customTabsCallback, Uri uri);

    Bundle getExtraCommandResult(String commandName, Bundle args);

    boolean requestPostMessage(CustomTabsCallback customTabsCallback, Uri uri, int i, Bundle bundle);

    boolean prefetchUrls(CustomTabsCallback customTabsCallback, Uri url, Bundle bundle, List<Bundle> list);

    boolean newSession(CustomTabsCallback customTabsCallback) throws RemoteException;

    boolean updateVisuals(CustomTabsCallback customTabsCallback, Bundle bundle) throws RemoteException;

    boolean keepAlive(CustomTabsCallback customTabsCallback, Bundle bundle);

    boolean setPostMessageChannel(CustomTabsCallback customTabsCallback, int i, Uri uri, Bundle bundle);

    abstract class Stub extends Binder implements CustomTabsService {
        /**
         * Interface token written first into every request and checked by enforceInterface; it is
         * also the key that attachInterface registers and queryLocalInterface looks up, so both
         * sides must use the same string.
         */
        private static final String DESCRIPTOR = "android.support.customtabs.ICustomTabsService";
        /**
         * The proxy sends these codes and onTransact switches on them, so changing one side
         * without the other sends a call to the wrong method or to super.onTransact.
         */
        static final int TRANSACTION_extraCommand = 8;
        static final int TRANSACTION_getExtraCommandResult = 5;
        static final int TRANSACTION_keepAlive = 6;
        static final int TRANSACTION_mayLaunchUrl = 11;
        static final int TRANSACTION_newSession = 3;
        static final int TRANSACTION_prefetchUrls = 4;
        static final int TRANSACTION_requestPostMessage = 12;
        static final int TRANSACTION_setPostMessageChannel = 9;
        static final int TRANSACTION_updateVisuals = 10;
        static final int TRANSACTION_validateRelationship = 7;
        static final int TRANSACTION_warmUp = 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface, when called in the same
            // process, finds it and skips parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the fallback that a Proxy uses when transact reports a code as unhandled; it is
         * null unless something assigns Proxy.sDefaultImpl.
         */
        public static CustomTabsService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Returns null for a null binder and the local object when queryLocalInterface yields a
         * CustomTabsService; otherwise it returns a new Proxy on each call.
         */
        public static CustomTabsService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof CustomTabsService)) {
                return new Proxy(binder);
            }
            return (CustomTabsService) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the system query for the interface name; the else branch
            // answers it with DESCRIPTOR and checks no token.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                boolean result = false;
                // uri holds keepAlive's optional Bundle and stays null when the presence flag read
                // is 0.
                Bundle uri = null;
                switch (code) {
                    case TRANSACTION_warmUp:
                        // enforceInterface throws SecurityException when the request does not
                        // start with DESCRIPTOR, so no method runs on a mismatched token.
                        data.enforceInterface(DESCRIPTOR);
                        boolean warmUpResult = warmUp(data.readLong());
                        // writeNoException must come before the result because the proxy calls
                        // readException before readInt; without it every later read would shift by
                        // one field.
                        reply.writeNoException();
                        reply.writeInt(warmUpResult ? 1 : 0);
                        return true;
                    case TRANSACTION_newSession:
                        data.enforceInterface(DESCRIPTOR);
                        boolean newSessionResult = newSession(CustomTabsCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        if (newSessionResult) {
                            result = true;
                        }
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_prefetchUrls:
                        data.enforceInterface(DESCRIPTOR);
                        CustomTabsCallback sessionObj = CustomTabsCallback.Stub.asInterface(data.readStrongBinder());
                        // Each nullable parcelable is preceded by an int flag: 0 means null, and
                        // any other value means the object follows and is rebuilt by its CREATOR.
                        // Reads follow argument order: callback, Uri, Bundle, then the typed list.
                        Uri bundle2 = data.readInt() != 0 ? (Uri) Uri.CREATOR.createFromParcel(data) : null;
                        Bundle sessionId = data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null;
                        // createTypedArrayList reads a length-prefixed list of Bundles; a length
                        // of -1 gives null.
                        boolean prefetchUrlsResult = prefetchUrls(sessionObj, bundle2, sessionId, data.createTypedArrayList(Bundle.CREATOR));
                        reply.writeNoException();
                        if (prefetchUrlsResult) {
                            result = true;
                        }
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    // 5 is the value of TRANSACTION_getExtraCommandResult.
                    case 5:
                        data.enforceInterface(DESCRIPTOR);
                        Bundle extraResult = getExtraCommandResult(data.readString(), data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        // A null result is sent as a single 0; otherwise 1 is sent, followed by
                        // the Bundle written with flag 1, the value of
                        // PARCELABLE_WRITE_RETURN_VALUE.
                        if (extraResult != null) {
                            reply.writeInt(1);
                            extraResult.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_keepAlive:
                        data.enforceInterface(DESCRIPTOR);
                        CustomTabsCallback asInterface = CustomTabsCallback.Stub.asInterface(data.readStrongBinder());
                        if (data.readInt() != 0) {
                            uri = (Bundle) Bundle.CREATOR.createFromParcel(data);
                        }
                        boolean keepAliveResult = keepAlive(asInterface, uri);
                        reply.writeNoException();
                        reply.writeInt(keepAliveResult ? 1 : 0);
                        return true;
                    case TRANSACTION_validateRelationship:
                        data.enforceInterface(DESCRIPTOR);
                        boolean validateResult = validateRelationship(CustomTabsCallback.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0 ? (Uri) Uri.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(validateResult ? 1 : 0);
                        return true;
                    case TRANSACTION_extraCommand:
                        data.enforceInterface(DESCRIPTOR);
                        // extraCommand returns an int that is written unchanged, unlike the
                        // boolean calls, which send 1 or 0.
                        int extraCommandResult = extraCommand(CustomTabsCallback.Stub.asInterface(data.readStrongBinder()), data.readString(), data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(extraCommandResult);
                        return true;
                    case TRANSACTION_setPostMessageChannel:
                        data.enforceInterface(DESCRIPTOR);
                        // Wire order here is callback, int, Uri, Bundle, while requestPostMessage
                        // sends the int after the Uri, so the two readers cannot be swapped.
                        boolean setPostMessageResult = setPostMessageChannel(CustomTabsCallback.Stub.asInterface(data.readStrongBinder()), data.readInt(), data.readInt() != 0 ? (Uri) Uri.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(setPostMessageResult ? 1 : 0);
                        return true;
                    case TRANSACTION_updateVisuals:
                        data.enforceInterface(DESCRIPTOR);
                        boolean updateVisualsResult = updateVisuals(CustomTabsCallback.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(updateVisualsResult ? 1 : 0);
                        return true;
                    case TRANSACTION_mayLaunchUrl:
                        data.enforceInterface(DESCRIPTOR);
                        boolean mayLaunchUrlResult = mayLaunchUrl(CustomTabsCallback.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0 ? (Uri) Uri.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(mayLaunchUrlResult ? 1 : 0);
                        return true;
                    case TRANSACTION_requestPostMessage:
                        data.enforceInterface(DESCRIPTOR);
                        boolean requestPostMessageResult = requestPostMessage(CustomTabsCallback.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0 ? (Uri) Uri.CREATOR.createFromParcel(data) : null, data.readInt(), data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(requestPostMessageResult ? 1 : 0);
                        return true;
                    default:
                        // Unknown codes go to Binder.onTransact, which handles system transactions
                        // and returns false for the rest.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Client side of the binder: it holds the remote IBinder and turns each supported call
         * into a transact with a request Parcel and a reply Parcel.
         */
        private static class Proxy implements CustomTabsService {
            /**
             * Static, so one fallback is shared by every proxy; warmUp, newSession and
             * updateVisuals call it when transact returns false.
             */
            public static CustomTabsService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not this object, so passing a proxy on hands
                // over the original binder.
                return this.mRemote;
            }

            @Override
            public boolean warmUp(long flags) throws RemoteException {
                // Parcels come from the pool through obtain and go back in the finally block,
                // which also runs on the early return to the default implementation and when
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeLong(flags);
                    // transact returns false when the remote side did not handle the code, and
                    // only then, if a default implementation exists, is the call redirected.
                    // Otherwise readException rethrows any exception the server reported, and a
                    // nonzero int means true.
                    if (!this.mRemote.transact(Stub.TRANSACTION_warmUp, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().warmUp(flags);
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean newSession(CustomTabsCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null callback is sent as a null binder instead of failing here.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(Stub.TRANSACTION_newSession, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().newSession(callback);
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean updateVisuals(CustomTabsCallback callback, Bundle bundle) throws RemoteException {
                boolean z = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Presence flag for the nullable Bundle: 1 followed by its contents, or a lone
                    // 0, matching what onTransact reads back.
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Same fallback test as in warmUp, written the other way round: the reply is
                    // read when transact succeeded or when no default implementation is set.
                    if (this.mRemote.transact(Stub.TRANSACTION_updateVisuals, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            z = true;
                        }
                        return z;
                    }
                    return Stub.getDefaultImpl().updateVisuals(callback, bundle);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            // The calls below are not available through the proxy.
            @Override
            public boolean mayLaunchUrl(CustomTabsCallback customTabsCallback, Uri uri, Bundle bundle) {
                throw new AbstractMethodError();
            }

            @Override
            public int extraCommand(CustomTabsCallback customTabsCallback, String str, Bundle bundle) {
                throw new AbstractMethodError();
            }

            @Override
            public boolean validateRelationship(CustomTabsCallback customTabsCallback, Uri uri) {
                throw new AbstractMethodError();
            }

            @Override
            public Bundle getExtraCommandResult(String commandName, Bundle args) {
                throw new AbstractMethodError();
            }

            @Override
            public boolean requestPostMessage(CustomTabsCallback customTabsCallback, Uri uri, int i, Bundle bundle) {
                throw new AbstractMethodError();
            }

            @Override
            public boolean prefetchUrls(CustomTabsCallback customTabsCallback, Uri url, Bundle bundle, List<Bundle> list) {
                throw new AbstractMethodError();
            }

            @Override
            public boolean keepAlive(CustomTabsCallback customTabsCallback, Bundle bundle) {
                throw new AbstractMethodError();
            }

            @Override
            public boolean setPostMessageChannel(CustomTabsCallback customTabsCallback, int i, Uri uri, Bundle bundle) {
                throw new AbstractMethodError();
            }
        }
    }
}

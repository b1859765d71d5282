/*
 * Binder interface used to control the SDK's sending and retry work from another component. Only
 * scheduleSync is part of the interface and sent by the Proxy. The other transactions are served
 * inside onTransact: they read the device id string, start or reschedule the retry service, store
 * the auto-export flag, and store the sending preference. The cases that need a Context cast the
 * stub to SynchronousService.SyncBinder and use its service's application context.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.sdk.RaltaTiaSdk;
import app.sdk.security.SdkInitException;
import app.core.helpers.DeviceInfo;
import app.monitor.AppPrefs;
import app.sending.SendScheduler2;

import com.raltatia.datacollection.internal.SynchronousService;

public interface SynchronousInterface extends IInterface {
    void scheduleSync(int transportMask) throws RemoteException;

    abstract class Stub extends Binder implements SynchronousInterface {
        private static final String DESCRIPTOR = "com.raltatia.datacollection.internal.ISynchronousInterface";
        static final int TRANSACTION_getSrcAsString = 1;
        static final int TRANSACTION_startRetryService = 2;
        static final int TRANSACTION_scheduleSync = 3;
        static final int TRANSACTION_scheduleRetryFromPrefs = 4;
        static final int TRANSACTION_setAutoExport = 5;
        static final int TRANSACTION_setSendingPreference = 6;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static SynchronousInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof SynchronousInterface) ? (SynchronousInterface) iin : new Proxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getSrcAsString:
                    data.enforceInterface(DESCRIPTOR);
                    // This is the only transaction that writes a reply: no exception, then the
                    // string, so a caller has to make a two-way call and read both in that order.
                    String _result = DeviceInfo.InstanceHolder.instance.getDeviceIdTime();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case TRANSACTION_startRetryService:
                    data.enforceInterface(DESCRIPTOR);
                    try {
                        // The cast requires the stub to be a SynchronousService.SyncBinder;
                        // otherwise a ClassCastException is thrown.
                        RaltaTiaSdk.startRetryService(((SynchronousService.SyncBinder) this).service.getApplicationContext());
                    } catch (SdkInitException e) {
                        // failures are ignored
                    }
                    return true;
                case TRANSACTION_scheduleSync:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.scheduleSync(_arg0);
                    return true;
                case TRANSACTION_scheduleRetryFromPrefs:
                    data.enforceInterface(DESCRIPTOR);
                    try {
                        // Same cast and context as the retry-service case, but this one schedules
                        // retries from config instead of starting the service.
                        RaltaTiaSdk.scheduleRetryFromConfig(((SynchronousService.SyncBinder) this).service.getApplicationContext());
                    } catch (SdkInitException e) {
                        // failures are ignored
                    }
                    return true;
                case TRANSACTION_setAutoExport:
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int means true.
                    boolean _arg0_ = data.readInt() != 0;
                    // The application context is stored in the shared static field before the
                    // preferences are touched.
                    RaltaTiaSdk.appContext = ((SynchronousService.SyncBinder) this).service.getApplicationContext();
                    RaltaTiaSdk.autoExport = _arg0_;
                    AppPrefs prefs = AppPrefs.DeviceInfoHolder.instance;
                    // The flag is boxed here and unboxed again by putBoolean; commit writes
                    // synchronously on this thread rather than in the background.
                    Boolean autoExport = RaltaTiaSdk.autoExport;
                    prefs.getPreferences().edit().putBoolean("autoExport", autoExport).commit();
                    return true;
                case TRANSACTION_setSendingPreference:
                    data.enforceInterface(DESCRIPTOR);
                    // This _arg0 is the int declared in the scheduleSync case; switch cases share
                    // one scope, so it is reassigned here rather than declared again.
                    _arg0 = data.readInt();
                    // The value is kept both in the in-memory holder and in persisted preferences,
                    // so both hold the same number after this call.
                    SendScheduler2.PreferenceState.PreferenceHolder.instance.sendingPreference = _arg0;
                    AppPrefs.DeviceInfoHolder.instance.setSendingPreference(_arg0);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements SynchronousInterface {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }


            @Override
            public void scheduleSync(int transportMask) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(transportMask);
                    // Sent one-way with no reply, so the caller returns at once and sees no
                    // failure from the receiver.
                    this.remote.transact(TRANSACTION_scheduleSync, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }

            }
        }
    }
}

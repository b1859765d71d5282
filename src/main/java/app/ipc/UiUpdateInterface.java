package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.raltatia.datacollection.internal.UiUpdaterService;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Control interface of the UI updater service: start updates, request one, and add or remove
 * listeners.
 */
public interface UiUpdateInterface extends IInterface {
    abstract class Stub extends Binder implements UiUpdateInterface {
        private static final String DESCRIPTOR = "com.raltatia.datacollection.internal.IUiUpdateInterface";
        static final int TRANSACTION_init = 1;
        static final int TRANSACTION_requestUpdate = 2;
        static final int TRANSACTION_addListener = 3;
        static final int TRANSACTION_removeListener = 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_init: {
                    data.enforceInterface(DESCRIPTOR);
                    // The cast to UiUpdaterService.UiUpdateBinder ties this stub to that subclass;
                    // any other subclass throws ClassCastException.
                    UiMeasurementManager manager = UiUpdaterService.getManager(((UiUpdaterService.UiUpdateBinder) this).service);
                    // the location request and the periodic updates are started only once
                    if (!manager.running.getAndSet(true)) {
                        // Location setup runs on its own thread, so the binder thread returns at
                        // once.
                        ExecutorService locationExecutor = Executors.newSingleThreadExecutor();
                        locationExecutor.submit(new LocationInitTask(manager));
                        locationExecutor.shutdown();
                        manager.executor = Executors.newSingleThreadScheduledExecutor();
                        // The first update runs immediately, then every 500 ms, about two per
                        // second. A single thread runs them, so runs never overlap.
                        manager.executor.scheduleAtFixedRate(new UpdateTask(manager), 0L, 500L, TimeUnit.MILLISECONDS);
                    }
                    return true;
                }
                case TRANSACTION_requestUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    UiUpdaterService.getManager(((UiUpdaterService.UiUpdateBinder) this).service).requestUpdate();
                    return true;
                }
                case TRANSACTION_addListener: {
                    data.enforceInterface(DESCRIPTOR);
                    UiUpdateCallback _arg0 = app.ipc.UiUpdateCallback.Stub.asInterface(data.readStrongBinder());
                    // unused debug message
                    String message = "addListener() called with: callback = [" + _arg0 + "]";
                    ((UiUpdaterService.UiUpdateBinder) this).service.listeners.add(_arg0);
                    return true;
                }
                case TRANSACTION_removeListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder binder = data.readStrongBinder();
                    UiUpdateCallback _arg0 = app.ipc.UiUpdateCallback.Stub.asInterface(binder);
                    // Every call wraps the binder in a new proxy: the listener that goes is the one holding this binder.
                    Set<UiUpdateCallback> listeners = ((UiUpdaterService.UiUpdateBinder) this).service.listeners;
                    for (UiUpdateCallback listener : listeners) {
                        if (listener.asBinder() == binder) {
                            listeners.remove(listener);
                        }
                    }
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


    }
}

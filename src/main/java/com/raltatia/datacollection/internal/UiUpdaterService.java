/*
 * Relays UI measurement snapshots from a UiMeasurementManager to remote callbacks. The constructor
 * registers the service as the manager's listener, and each onUiFieldsReady call forwards the
 * UiFieldsForOs to every callback in listeners. On destroy the manager's listener set is emptied
 * and one more update is requested.
 */
package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import app.ipc.UiMeasurementManager;
import app.ipc.UiUpdateCallback;
import app.ipc.UiUpdateInterface;
import app.measure.listener.UiFieldsListener;
import app.monitor.Utils;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class UiUpdaterService extends Service implements UiFieldsListener {

    /**
     * A copy-on-write set, so dispatch iterates a snapshot and callbacks can be added or removed
     * during delivery without a ConcurrentModificationException; a duplicate callback is kept only
     * once.
     */
    public final Set<UiUpdateCallback> listeners = new CopyOnWriteArraySet<UiUpdateCallback>();
    public UiUpdateInterface.Stub binder;

    public UiMeasurementManager manager = new UiMeasurementManager();

    public static UiMeasurementManager getManager(UiUpdaterService updaterService) {
        return updaterService.manager;
    }

    /**
     * Registration happens at construction, before onCreate sets the app context.
     */
    public UiUpdaterService() {
        manager.addListener(this);
        this.binder = new UiUpdateBinder(this);
    }

    /**
     * The binder keeps its service, whose manager and listeners the codes in onTransact reach.
     */
    public static class UiUpdateBinder extends UiUpdateInterface.Stub {
        public final UiUpdaterService service;

        public UiUpdateBinder(UiUpdaterService service) {
            this.service = service;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.setAppContext(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        if(manager != null) {
            manager.listeners.remove(this);
            manager.listeners.clear();
            manager.requestUpdate();
        }
        super.onDestroy();
    }

    @Override
    public void onUiFieldsReady(UiFieldsForOs uiFieldsForOs) {
        for (UiUpdateCallback listener : this.listeners) {
            // A RemoteException from one callback is swallowed so the rest still receive the
            // update; that callback stays in the set.
            try {
                listener.onUiUpdate(uiFieldsForOs);
            } catch (RemoteException e) {
            }
        }
    }
}

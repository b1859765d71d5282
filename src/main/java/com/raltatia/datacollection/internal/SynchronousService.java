/*
 * Exposes a bound interface through which another process sets how often the SDK retries, by
 * passing a minute interval to RaltaTiaSdk.startRetryWithInterval.
 */
package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.sdk.RaltaTiaSdk;
import app.sdk.security.SdkInitException;
import app.ipc.SynchronousInterface;
import app.monitor.Utils;

public class SynchronousService extends Service {
    /**
     * Built once per service instance, before onCreate runs.
     */
    public SynchronousInterface.Stub binder = new SyncBinder(this);

    /**
     * The binder keeps its service, which the codes handled in onTransact reach through it.
     */
    public static class SyncBinder extends SynchronousInterface.Stub {
        public final SynchronousService service;

        public SyncBinder(SynchronousService service) {
            this.service = service;
        }

        @Override
        public void scheduleSync(int frequencyMins) {
            try {
                // Uses the application context rather than the service; an SdkInitException is
                // dropped, so the caller sees no sign that scheduling failed.
                RaltaTiaSdk.startRetryWithInterval(service.getApplicationContext(), frequencyMins);
            } catch (SdkInitException ignored) {
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.setServiceContext(this);
    }
}

/*
 * Exposes a bound interface that another process calls to start a manual speed measurement. Each
 * startTest call runs performSpeedTest on a new thread, which first fetches and validates the
 * remote config. On success it builds a SpeedTask with the shared ConfigManager store, and a
 * ResultPublisher passes the task's results back to the caller's callback. On failure the
 * validator's code goes to the callback's onProgress instead. Callback RemoteExceptions are
 * swallowed, so a caller that has gone away does not stop a running test.
 */
package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import app.sdk.RaltaTiaSdk;
import app.ipc.ServiceMarker;
import app.ipc.SpeedTestCallback;
import app.ipc.SpeedTestInterface;
import app.ipc.SpeedTestResult;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher;
import app.measurement.ResultPublisher;
import app.measurement.SpeedTask;
import app.speedtest.result.TestState;
import app.monitor.AppPrefs;
import app.monitor.Utils;
import app.remoteconfig.ConfigManager;
import app.remoteconfig.ConfigStore;
import app.remoteconfig.ConfigUpdater;
import app.remoteconfig.ConfigValidator;

public class SpeedTestService extends Service {

    public SpeedTestInterface.Stub binder = new SpeedTestInterface.Stub() {
        @Override
        public void startTest(final boolean queueInBackground, final SpeedTestCallback callback) {
            // Work off the caller's thread, as a call from another process arrives on a binder thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SpeedTestService.this.performSpeedTest(queueInBackground, callback);
                }
            }).start();
        }
    };

    public void performSpeedTest(boolean queueInBackground, SpeedTestCallback speedTestCallback) {
        ConfigValidator validator = getConfig();

        // The validator is checked against the stored config download time, not the current clock;
        // only SUCCESS starts a test, and every other result is reported by code.
        if (validator.validate(getCurrentTime()) == ConfigValidator.ValidationResult.SUCCESS) {
            startManualTest(queueInBackground, speedTestCallback);
        } else {
            reportStatus(validator.code, speedTestCallback);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Utils.setAppContext(getApplicationContext());
    }

    /**
     * Runs synchronously on the worker thread from startTest; the instruction is labelled "manual"
     * and carries the caller's background-queue flag.
     */
    public void startManualTest(boolean queueInBackground, final SpeedTestCallback callback) {
        MeasurementInstruction instruction = new MeasurementInstruction(
                "manual", MeasurementLauncher.MeasurementType.SPEED, queueInBackground);
        instruction.duration = System.currentTimeMillis();
        instruction.active = false;

        SpeedTask task = new SpeedTask();
        // Adapts the task's results to the remote callback; a RemoteException, as when the
        // caller's process is gone, is dropped so the task keeps going.
        task.sessionHandler = new ResultPublisher(new ServiceMarker() {
            @Override
            public void onSpeedTestResult(SpeedTestResult result, TestState phase) {
                try {
                    callback.onSpeedTestResult(result, phase);
                } catch (RemoteException ignored) {
                }
            }
        });
        ConfigStore config = ConfigManager.getInstance().configStore;
        task.settings = config;
        task.start(instruction);
    }

    public long getCurrentTime() {
        return AppPrefs.DeviceInfoHolder.instance.getConfigDownloadTime();
    }

    /**
     * Also swallows RemoteException, so a failed validation leaves no trace if the caller cannot
     * be reached.
     */
    public void reportStatus(int code, SpeedTestCallback callback) {
        try {
            callback.onProgress(code);
        } catch (RemoteException ignored) {
        }
    }

    public ConfigValidator getConfig() {
        return ConfigUpdater.SingletonHolder.instance.fetchConfig(
                RaltaTiaSdk.appContext, ConfigManager.getInstance());
    }
}

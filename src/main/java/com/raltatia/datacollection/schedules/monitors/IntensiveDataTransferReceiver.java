package com.raltatia.datacollection.schedules.monitors;

import android.net.TrafficStats;
import android.os.Process;

import app.schedule.Monitor;
import app.schedule.monitor.IntensiveDataTransferOffMonitor;
import app.schedule.monitor.IntensiveDataTransferOnMonitor;

import java.util.Timer;
import java.util.TimerTask;

/**
 * While monitored, samples the device's traffic other than this app's every INTERVAL_MS: more
 * than THRESHOLD_BYTES in one interval starts an intensive transfer, less ends it. Shared by the
 * intensive data transfer on and off monitors.
 */
public class IntensiveDataTransferReceiver implements Monitor {

    public static final long INTERVAL_MS = 10000L;
    public static final long THRESHOLD_BYTES = 500000L;

    public static final class InstanceHolder {
        public static final IntensiveDataTransferReceiver instance = new IntensiveDataTransferReceiver();
    }

    public static IntensiveDataTransferReceiver getInstance() {
        return InstanceHolder.instance;
    }

    public Timer timer;
    public long lastBytes;
    public volatile boolean transferOn;

    public boolean isIntensiveDataTransferOn() {
        return transferOn;
    }

    @Override
    public synchronized void startMonitoring() {
        if (timer != null) {
            return;
        }
        lastBytes = otherAppsBytes();
        timer = new Timer("IntensiveDataTransfer", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                check();
            }
        }, INTERVAL_MS, INTERVAL_MS);
    }

    @Override
    public synchronized void stopMonitoring() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        transferOn = false;
    }

    public void check() {
        long bytes = otherAppsBytes();
        boolean on = bytes - lastBytes > THRESHOLD_BYTES;
        lastBytes = bytes;
        if (on != transferOn) {
            transferOn = on;
            if (on) {
                IntensiveDataTransferOnMonitor.SingletonHolder.instance.notifyOn();
            } else {
                IntensiveDataTransferOffMonitor.SingletonHolder.instance.notifyOff();
            }
        }
    }

    public static long otherAppsBytes() {
        int uid = Process.myUid();
        return TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()
                - TrafficStats.getUidRxBytes(uid) - TrafficStats.getUidTxBytes(uid);
    }
}

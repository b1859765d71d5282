package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.telephony.TelephonyManager;

import app.core.helpers.CommonHelpers;
import app.schedule.monitor.MonitorReceiver;
import app.schedule.monitor.PhoneCallEndedMonitor;
import app.schedule.monitor.PhoneCallStartedMonitor;
import app.sdk.RaltaTiaSdk;

/**
 * The one receiver of call state broadcasts shared by the call started and call ended monitors:
 * off hook starts a call, idle ends it.
 */
public class PhoneStateReceiver extends MonitorReceiver {

    public static final class InstanceHolder {
        public static final PhoneStateReceiver instance = new PhoneStateReceiver();
    }

    public static PhoneStateReceiver getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void register() {
        CommonHelpers.registerReceiver(this, TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }

    @Override
    public void unregister() {
        RaltaTiaSdk.appContext.unregisterReceiver(this);
    }

    @Override
    public String getReceiverName() {
        return "PhoneStateReceiver";
    }

    @Override
    public void handleIntent(Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            PhoneCallStartedMonitor.getInstance().handleIntent(intent);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            PhoneCallEndedMonitor.getInstance().handleIntent(intent);
        }
    }
}

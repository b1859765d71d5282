package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import app.core.helpers.CommonHelpers;
import app.schedule.monitor.MonitorReceiver;
import app.schedule.monitor.WifiConnectedReceiver;
import app.schedule.monitor.WifiOffReceiver;
import app.schedule.monitor.WifiOnReceiver;
import app.sdk.RaltaTiaSdk;

/**
 * The one receiver of wifi broadcasts shared by the wifi on, off, connected and disconnected
 * monitors: wifi being enabled or disabled, and the wifi network being connected or lost.
 */
public class WifiChangeReceiver extends MonitorReceiver {

    public static final class InstanceHolder {
        public static final WifiChangeReceiver instance = new WifiChangeReceiver();
    }

    public static WifiChangeReceiver getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void register() {
        CommonHelpers.registerReceiver(this, WifiManager.WIFI_STATE_CHANGED_ACTION,
                WifiManager.NETWORK_STATE_CHANGED_ACTION);
    }

    @Override
    public void unregister() {
        RaltaTiaSdk.appContext.unregisterReceiver(this);
    }

    @Override
    public String getReceiverName() {
        return "WifiChangeReceiver";
    }

    @Override
    public void handleIntent(Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                WifiOnReceiver.getInstance().handleWifiOn();
            } else if (state == WifiManager.WIFI_STATE_DISABLED) {
                WifiOffReceiver.getInstance().handleWifiOff();
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null && info.isConnected()) {
                WifiConnectedReceiver.getInstance().handleIntent(intent);
            } else if (info != null && info.getState() == NetworkInfo.State.DISCONNECTED) {
                WifiDisconnectedReceiver.getInstance().handleWifiDisconnected();
            }
        }
    }
}

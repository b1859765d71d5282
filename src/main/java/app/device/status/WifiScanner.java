/*
 * Collector for the current Wi-Fi connection. When the scan permission is granted, start checks
 * the connected BSSID, keeps it in shared preferences as the last connection, and builds a
 * WifiData. getResult notifies registry listeners and returns the latest record.
 */
package app.device.status;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.sdk.RaltaTiaSdk;
import app.measurement.ListenerRegistry;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.monitor.AppPrefs;
import app.permission.PermissionManager;

public class WifiScanner extends ListenerRegistry implements CollectorMarker {

    public WifiData wifiData;

    @Override
    public MeasurementType getType() {
        return MeasurementType.CURRENT_WIFI;
    }

    @Override
    public int getInterval() {
        return 0;
    }

    @Override
    public void start(MeasurementInstruction instruction) {
        // read properties
        if (PermissionManager.Holder.INSTANCE.canScanWifi()) {

            final WifiManager wifiManager = (WifiManager) RaltaTiaSdk.appContext
                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String bssid = null;
            final WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;

            if (wifiInfo != null) {
                bssid = wifiInfo.getBSSID();
            }

            // A valid BSSID has 17 characters, the length of six colon-separated hex pairs, and is
            // neither all zeros nor all F's.
            final boolean valid = bssid != null && bssid.length() == 17 &&
                    !bssid.equals("00:00:00:00:00:00") &&
                    !bssid.equals("FF:FF:FF:FF:FF:FF");

            // A valid BSSID that differs from the stored one is saved, a valid unchanged one
            // writes nothing, and an invalid one clears the stored value.
            if (valid && !bssid.equals(AppPrefs.DeviceInfoHolder.instance.getPreferences()
                    .getString("pref_last_wifi_connection", ""))) {
                saveLastBssid(bssid);
            } else {
                if (!valid) {
                    saveLastBssid(null);
                }
            }
            // Built only when the permission check passed; otherwise getResult returns the
            // previous record or null.
            wifiData = new WifiData(wifiManager);
        }
    }

    @Override
    public DataRecord getResult() {
        notifyListeners();
        return wifiData;
    }

    public static void saveLastBssid(final String bssid) {
        // commit writes synchronously, and a null BSSID is stored as an empty string.
        AppPrefs.DeviceInfoHolder.instance.getPreferences()
                .edit().putString("pref_last_wifi_connection", bssid == null ? "" : bssid).commit();
    }
}

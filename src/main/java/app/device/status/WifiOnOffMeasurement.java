package app.device.status;

import android.content.Context;
import android.net.wifi.WifiManager;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;
import app.sdk.RaltaTiaSdk;

/**
 * Reads whether Wi-Fi is switched on into the shared WifiState.
 */
public class WifiOnOffMeasurement extends ListenerRegistry implements CollectorMarker {

    @Override
    public MeasurementType getType() {
        return MeasurementType.WIFI_ON_OFF;
    }

    @Override
    public void start(MeasurementInstruction instruction) {
        WifiManager wifiManager = (WifiManager) RaltaTiaSdk.appContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiState.getInstance().setEnabled(wifiManager.isWifiEnabled());
        }
    }

    @Override
    public int getInterval() {
        return 0;
    }

    @Override
    public DataRecord getResult() {
        notifyListeners();
        return WifiState.getInstance();
    }
}

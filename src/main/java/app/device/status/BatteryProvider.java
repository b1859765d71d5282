package app.device.status;

import android.content.Intent;
import android.content.IntentFilter;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;
import app.sdk.RaltaTiaSdk;

/**
 * Reads the battery state from the sticky battery broadcast; its record tells low from okay.
 */
public class BatteryProvider extends ListenerRegistry implements CollectorMarker {
    public BatteryInfo batteryInfo;

    @Override
    public MeasurementType getType() {
        return MeasurementType.BATTERY;
    }

    @Override
    public void start(MeasurementInstruction instruction) {
        batteryInfo = new BatteryInfo();
        // A null receiver registers nothing and returns the current sticky intent.
        batteryInfo.update(RaltaTiaSdk.appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    @Override
    public int getInterval() {
        return 0;
    }

    @Override
    public DataRecord getResult() {
        notifyListeners();
        return batteryInfo;
    }
}

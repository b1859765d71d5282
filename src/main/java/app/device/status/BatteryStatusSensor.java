/*
 * Takes a one-shot battery reading. start builds a fresh PowerConnectionInfo and fills it from the
 * sticky battery-changed intent. getResult notifies listeners and hands that record back, so it
 * returns null until start has run once.
 */
package app.device.status;

import android.content.Intent;
import android.content.IntentFilter;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;
import app.sdk.RaltaTiaSdk;

/**
 * Reads the current battery state from the sticky battery broadcast.
 */
public class BatteryStatusSensor extends ListenerRegistry implements CollectorMarker {

    public PowerConnectionInfo batteryState;

    @Override
    public void start(MeasurementInstruction instruction) {
        batteryState = new PowerConnectionInfo();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // With a null receiver nothing is registered; the call only returns the last sticky
        // battery broadcast, or null if none has been sent yet.
        Intent batteryStatus = RaltaTiaSdk.appContext.registerReceiver(null, intentFilter);
        batteryState.update(batteryStatus);
    }

    @Override
    public DataRecord getResult() {
        notifyListeners();
        return batteryState;
    }

    @Override
    public MeasurementLauncher.MeasurementType getType() {
        return MeasurementLauncher.MeasurementType.POWER_ON_OFF;
    }

    @Override
    public int getInterval() {
        return 0;
    }

}

package app.device.status;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;
import app.monitor.AppPrefs;

/**
 * Reads the shutdown flag that ShutdownMonitor stores.
 */
public class DeviceOnOffMeasurement extends ListenerRegistry implements CollectorMarker {
    public DeviceOnOffState state;

    @Override
    public MeasurementType getType() {
        return MeasurementType.DEVICE_ON_OFF;
    }

    @Override
    public void start(MeasurementInstruction instruction) {
        state = new DeviceOnOffState(AppPrefs.DeviceInfoHolder.instance.getPreferences()
                .getBoolean("is_device_shutting_down", false));
    }

    @Override
    public int getInterval() {
        return 0;
    }

    @Override
    public DataRecord getResult() {
        notifyListeners();
        return state;
    }
}

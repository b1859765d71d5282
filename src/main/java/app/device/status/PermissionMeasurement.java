package app.device.status;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;

/**
 * Reports the grant state of the location and phone permissions.
 */
public class PermissionMeasurement extends ListenerRegistry implements CollectorMarker {
    public PermissionState permissionState;

    @Override
    public MeasurementType getType() {
        return MeasurementType.PERMISSION_MEASUREMENT;
    }

    @Override
    public void start(MeasurementInstruction instruction) {
        permissionState = new PermissionState();
    }

    @Override
    public int getInterval() {
        return 0;
    }

    @Override
    public DataRecord getResult() {
        notifyListeners();
        return permissionState;
    }
}

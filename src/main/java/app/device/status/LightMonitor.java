/*
 * Configures SensorProbeBase for light readings by supplying a LightSensorProbe, the LIGHT
 * measurement type, a sensor type number and a 1000 ms interval.
 */
package app.device.status;

import app.measurement.MeasurementLauncher.MeasurementType;

public class LightMonitor extends SensorProbeBase {

    public LightMonitor() {
        super(new LightSensorProbe());
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.LIGHT;
    }

    @Override
    public int getInterval() {
        return 1000;
    }

    @Override
    public int getSensorType() {
        return 5;
    }

}

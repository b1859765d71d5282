/*
 * Humidity probe that gives SensorProbeBase a new HumidityData record and reports type HUMIDITY,
 * interval 1000 and sensor type 12.
 */
package app.device.status;

import app.measurement.MeasurementLauncher.MeasurementType;

/**
 * Sensor probe for relative humidity
 */

public class HumiditySensor extends SensorProbeBase {

    public HumiditySensor() {
        super(new HumidityData());
    }

    @Override
    public int getInterval() {
        return 1000;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.HUMIDITY;
    }

    @Override
    public int getSensorType() {
        return 12;
    }
}

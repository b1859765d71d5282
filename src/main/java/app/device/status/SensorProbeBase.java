package app.device.status;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Timer;
import java.util.TimerTask;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;
import app.sdk.RaltaTiaSdk;

/**
 * Listens to the sensor of getSensorType() for getInterval() ms after start and keeps the last
 * reading in its record. Without such a sensor the record stays empty.
 */
public abstract class SensorProbeBase extends ListenerRegistry implements CollectorMarker, SensorEventListener {
    public final SensorBase sensorData;
    public SensorManager sensorManager;

    public SensorProbeBase(SensorBase sensorData) {
        this.sensorData = sensorData;
    }

    /**
     * @return the Android sensor type (Sensor.TYPE_*) to read
     */
    public abstract int getSensorType();

    @Override
    public void start(MeasurementInstruction instruction) {
        sensorData.primaryValue = null;
        sensorData.accuracyValue = null;
        sensorManager = (SensorManager) RaltaTiaSdk.appContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager != null ? sensorManager.getDefaultSensor(getSensorType()) : null;
        if (sensor == null) {
            return;
        }
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sensorManager.unregisterListener(SensorProbeBase.this);
                timer.cancel();
            }
        }, getInterval());
    }

    @Override
    public DataRecord getResult() {
        notifyListeners();
        return sensorData;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        sensorData.update(event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

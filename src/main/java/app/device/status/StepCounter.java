package app.device.status;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import java.util.Timer;
import java.util.TimerTask;

import app.measurement.MeasurementInstruction;
import app.sdk.RaltaTiaSdk;

/**
 * Listens to the step detector for two seconds and records in StepStats.instance whether a step
 * came, and after how many milliseconds.
 */
public class StepCounter implements SensorEventListener {
    public SensorManager sensorManager;
    public long startTime;

    /**
     * Makes the shared record on first use.
     */
    public void prepare() {
        if (StepStats.instance == null) {
            StepStats.instance = new StepStats();
        }
    }

    public void onInstruction(MeasurementInstruction instruction) {
        prepare();
        StepStats.instance.occurred = false;
        StepStats.instance.setDuration(0L);
        sensorManager = (SensorManager) RaltaTiaSdk.appContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) : null;
        if (sensor == null) {
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sensorManager.unregisterListener(StepCounter.this);
                timer.cancel();
            }
        }, 2000L);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        sensorManager.unregisterListener(this);
        StepStats.instance.occurred = true;
        StepStats.instance.setDuration(SystemClock.elapsedRealtime() - startTime);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

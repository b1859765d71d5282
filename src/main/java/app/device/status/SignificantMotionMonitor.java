/*
 * When the trigger sensor fires, the listener sets a 2000 ms duration on the subclass's result
 * holder. start fetches a SensorManager shared by all instances, then looks up the sensor and
 * registers the listener. getResult returns the holder cast to DataRecord, so getResultHolder must
 * return an object that also implements DataRecord. Both the timer and getResult may cancel the
 * listener, and the IllegalArgumentException that either cancel may throw is caught and ignored.
 */
package app.device.status;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build;

import app.sdk.RaltaTiaSdk;
import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base for monitors that listen once to the trigger sensor given by
 * {@link #getSensorType()}. The trigger listener is cancelled two seconds
 * after starting, or when the result is read.
 */
@TargetApi(18)
public abstract class SignificantMotionMonitor extends ListenerRegistry implements CollectorMarker {
    public static SensorManager sensorManager;

    public Sensor sensor;

    public final TriggerEventListener triggerListener = new TriggerEventListener() {
        @Override
        public void onTrigger(TriggerEvent event) {
            getResultHolder().setDuration(2000L);
        }
    };

    @Override
    public void start(MeasurementInstruction instruction) {
    	// Trigger sensors need API 18; on older releases start does nothing, and no timer is
    	// scheduled.
    	if( Build.VERSION.SDK_INT < 18 ){
    		return; 
    	}
        if (sensorManager == null) {
            sensorManager = (SensorManager) RaltaTiaSdk.appContext.getSystemService(Context.SENSOR_SERVICE);
        }
        sensor = sensorManager.getDefaultSensor(getSensorType());
        // If the device has no such sensor, nothing is registered, but the timer still runs and
        // cancels with a null sensor.
        if (sensor != null) {
            sensorManager.requestTriggerSensor(triggerListener, sensor);
        }

        // Guarantee listener is de-registered after some time
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling the timer from inside its only task lets the timer thread end once
                // this run finishes.
                timer.cancel();
                if (triggerListener != null) {
                    try {
                        sensorManager.cancelTriggerSensor(triggerListener,
                                sensor);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }, 2000L);
    }

    @Override
    public DataRecord getResult() {
    	if( Build.VERSION.SDK_INT >= 18 ) {
            // De-registering motion-trigger listener
            try {
                sensorManager.cancelTriggerSensor(triggerListener, sensor);
            }
            catch( IllegalArgumentException e ){

            }
    	}
        notifyListeners();
        return (DataRecord) getResultHolder();
    }

    public abstract DurationListener getResultHolder();

    /**
     * @return the type of the trigger sensor to listen to
     */
    public abstract int getSensorType();
}

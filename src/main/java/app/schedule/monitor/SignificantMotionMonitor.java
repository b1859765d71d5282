/*
 * Listens to the platform significant-motion trigger sensor and queues a SIGNIFICANT_MOTION
 * routine event each time it fires. startMonitoring and stopMonitoring toggle a static started
 * flag with compareAndSet. As a result, repeated starts register the listener once, and a stop
 * cancels only after a successful start. The listener re-arms the one-shot sensor on each trigger
 * while the flag stays set.
 */
package app.schedule.monitor;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build;

import app.sdk.RaltaTiaSdk;
import app.schedule.Monitor;
import app.schedule.Scheduler;

import com.raltatia.datacollection.routines.RoutineService;

import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SignificantMotionMonitor implements Monitor {
    public SensorManager sensorManager;
    public Sensor motionSensor;

    public static AtomicBoolean started = new AtomicBoolean(false);

    public static SignificantMotionMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public SignificantMotionMonitor() {
    }

    @Override
    public void startMonitoring() {
        // Only the call that flips false to true registers; a repeated or concurrent start returns
        // without effect.
        if(started.compareAndSet(false, true)) {
            if(this.sensorManager == null) {
                this.sensorManager = (SensorManager) RaltaTiaSdk.appContext.getSystemService(Context.SENSOR_SERVICE);
            }

            // getDefaultSensor returns null on devices without a significant-motion sensor.
            this.motionSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);

            if (this.motionSensor != null) {
                this.sensorManager.requestTriggerSensor(triggerListener, this.motionSensor);
            } else {
                // Clearing the flag lets a later startMonitoring try again and keeps
                // stopMonitoring from cancelling a sensor that was never requested.
                started.set(false);
            }
        }
    }

    @Override
    public void stopMonitoring() {
        if(started.compareAndSet(true, false)) {
            this.sensorManager.cancelTriggerSensor(triggerListener,
                    this.motionSensor);
        }
    }

    public final TriggerEventListener triggerListener = new TriggerEventListener() {
        @Override
        public void onTrigger(TriggerEvent event) {
            // The platform disarms a trigger sensor after it fires once. This listener requests it
            // again while monitoring is started.
            if (started.get()) {
                sensorManager.requestTriggerSensor(this, motionSensor);
            }
            // The event is queued even when monitoring was stopped just before the trigger
            // arrived.
            RoutineService.handleEvent(
                    Scheduler.ScheduleEvent.SIGNIFICANT_MOTION, null);
        }
    };

    public static final class InstanceHolder {

        public static final SignificantMotionMonitor INSTANCE = new SignificantMotionMonitor();
    }

}

package app.device.status;

import android.content.ContentValues;

import app.core.helpers.CommonHelpers;
import app.measurement.api.DataRecord;
import app.monitor.FieldKey;
import app.schedule.Scheduler.ScheduleEvent;

/**
 * Class that functions as the SignificantMotionListener for significant motion sensor events
 *
 */
public class SignificantMotionListener implements DataRecord, DurationListener {
    /**
     * The duration incoming
     */
    public long durationMs;
    /**
     * Boolean for whether significant motion was detected
     */
    public boolean detected;

    /**
     * Instance of the SignificantMotion Listener
     */
    public static SignificantMotionListener INSTANCE = null;


    /**
     * Writes detected and durationMs under their field names.
     */
    @Override
    public ContentValues toContentValues(ContentValues values) {
        for (SignificantMotionField field : SignificantMotionField.values()) {
            String key = field.getName();
            Object value = null;
            switch (field) {
                case SIG_MOTION_OCC:
                    value = detected;
                    break;
                case SIG_MOTION_DETECT_DUR:
                    value = durationMs;
                    break;
            }
            CommonHelpers.putValue(values, key, value);
        }
        return values;
    }

    /**
     * A motion reading never triggers scheduling on its own.
     */
    @Override
    public ScheduleEvent getEvent() {
        return ScheduleEvent.EMPTY;
    }

    /**
     * Stores the duration from the monitor. SignificantMotionSensor.getResultHolder resets it to
     * 2000 whenever it hands out the shared instance. The monitor calls this when the sensor
     * triggers, so the motion counts as detected.
     */
    @Override
    public void setDuration(long dur) {
        durationMs = dur;
        detected = true;
    }

    /**
     * Keys for the motion values, both at version 3000000. The duration is written as a Long
     * holding milliseconds.
     */
    public enum SignificantMotionField implements FieldKey {
        SIG_MOTION_OCC(3000000, Boolean.class),
        SIG_MOTION_DETECT_DUR(3000000, Long.class);

        public final int version;
        public final Class valueType;

        SignificantMotionField(int version, Class valueType) {
            this.valueType = valueType;
            this.version = version;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return valueType;
        }

        @Override
        public int getVersion() {
            return version;
        }
    }
}

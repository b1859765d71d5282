/*
 * Holds the outcome of a step check: whether a step occurred and how long detection took.
 * toContentValues writes both as columns, and setDuration is how a duration source updates the
 * second one.
 */
package app.device.status;

import android.content.ContentValues;

import app.core.helpers.CommonHelpers;
import app.measurement.api.DataRecord;
import app.monitor.FieldKey;
import app.schedule.Scheduler;

public class StepStats implements DataRecord, DurationListener {
    public boolean occurred;
    public long detectDuration;
    /**
     * Static and not assigned in this class; it stays null until other code sets it.
     */
    public static StepStats instance;

    public enum StepKey implements FieldKey {
        STEP_OCC(3000000, Boolean.class),
        STEP_DETECT_DUR(3000000, Long.class);

        public final Class type;
        public final int code;

        StepKey(int code, Class type) {
            this.type = type;
            this.code = code;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getVersion() {
            return code;
        }
    }

    @Override
    public ContentValues toContentValues(ContentValues cv) {

        // Writes STEP_OCC and STEP_DETECT_DUR under their enum names; fields that were never set
        // give false and 0.
        for (StepKey key : StepKey.values()) {
            Object value = null;

            switch (key) {
                case STEP_OCC:
                    value = occurred;
                    break;
                case STEP_DETECT_DUR:
                    value = detectDuration;
                    break;
            }

            CommonHelpers.putValue(cv, key.name(), value);

        }
        return cv;
    }

    @Override
    public Scheduler.ScheduleEvent getEvent() {
        // EMPTY regardless of whether a step occurred.
        return Scheduler.ScheduleEvent.EMPTY;
    }

    @Override
    public void setDuration(long duration) {
        this.detectDuration = duration;
    }
}

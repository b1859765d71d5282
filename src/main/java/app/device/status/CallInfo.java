/*
 * Keeps a process-wide record of a call's error code, error message and direction, and writes them
 * to ContentValues under the CallField names. getInstance lazily creates the shared record, and
 * collectors read and return that same object. It never raises a scheduling event.
 */
package app.device.status;

import android.content.ContentValues;

import app.core.helpers.CommonHelpers;
import app.measurement.api.DataRecord;
import app.monitor.FieldKey;
import app.schedule.Scheduler.ScheduleEvent;

/**
 * Call details
 *
 */
public class CallInfo implements DataRecord{

    /**
     * Public and static, so getInstance returns whatever object was last stored here, including
     * one assigned from outside.
     */
    public static CallInfo instance;

    /**
     * Call error code
     */
    public String ceCode;

    /**
     * Call error message
     */
    public String ceMessage;

    /**
     * The call direction, if known
     */
    public CallDirection direction;

    public CallInfo() {
    }

    /**
     * Creates the record on first use; later calls return the same object, so field values persist
     * between uses.
     */
    public static CallInfo getInstance() {
        if (instance == null) {
            instance = new CallInfo();
        }
        return instance;
    }

    /**
     * Enum for {@link CallDirection#IN}, {@link CallDirection#OUT}
     *
     */
    public enum CallDirection {
        IN,
        OUT
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        for (CallField field : CallField.values()) {
            String key = field.getName();
            Object value = null;

            switch (field) {
                case CE_CODE:
                    value = ceCode;
                    break;
                case CE_MSG:
                    value = ceMessage;
                    break;
                case CALL_DIRECTION:
                    value = direction;
                    // A missing direction is written as an empty string rather than null; a known
                    // direction is passed as the enum value itself.
                    if (value == null) {
                        value = "";
                    }
                    break;
            }

            CommonHelpers.putValue(values, key, value);
        }
        return values;
    }

    @Override
    public ScheduleEvent getEvent() {
        // Call details never drive scheduling, so EMPTY is returned regardless of the field
        // values.
        return ScheduleEvent.EMPTY;
    }

    public enum CallField implements FieldKey {
        CE_CODE(3000000, Long.class),
        CE_MSG(3000000, String.class),
        /**
         * CALL_DIRECTION carries a higher schema version than the two error fields.
         */
        CALL_DIRECTION(3013000, String.class);

        public final int version;
        public final Class valueType;

        CallField(int version, Class valueType) {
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

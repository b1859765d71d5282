/*
 * Records whether the device's eSIM is enabled and its OS version, writing both to ContentValues
 * under the EsimField names. The class is Serializable and raises no scheduling event.
 */
package app.device.status;

import android.content.ContentValues;

import java.io.Serializable;

import app.core.helpers.CommonHelpers;
import app.measurement.api.DataRecord;
import app.monitor.FieldKey;
import app.schedule.Scheduler.ScheduleEvent;

/**
 * Information about the eSIM (embedded SIM) of the device
 */
public class EsimInfo implements DataRecord, Serializable {

    /**
     * Whether eSIM is enabled
     */
    public boolean enabled;
    /**
     * The eSIM OS version
     */
    public String osVersion;

    @Override
    public ContentValues toContentValues(ContentValues values) {
        for (EsimField field : EsimField.values()) {
            String key = field.getName();
            Object value = null;
            switch (field) {
                case IS_ESIM_ENABLED:
                    // enabled is a primitive, so it is written as false until something sets it.
                    value = enabled;
                    break;
                case ESIM_OS_VERSION:
                    value = osVersion;
                    break;
            }
            CommonHelpers.putValue(values, key, value);
        }
        return values;
    }

    @Override
    public ScheduleEvent getEvent() {
        // Returns null, not ScheduleEvent.EMPTY, so any caller of getEvent must accept null.
        return null;
    }

    public enum EsimField implements FieldKey {
        /**
         * Both eSIM keys share schema version 3037000.
         */
        IS_ESIM_ENABLED(3037000, Boolean.class),
        ESIM_OS_VERSION(3037000, String.class);

        public final int version;
        public final Class valueType;

        EsimField(int version, Class valueType) {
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

/*
 * Wraps a SignalInfo as a stored record with a single EXPERIMENTAL column holding the source's
 * JSON string.
 */
package app.device.status;

import android.content.ContentValues;

import java.io.Serializable;

import app.core.helpers.CommonHelpers;
import app.measurement.api.DataRecord;
import app.monitor.FieldKey;
import app.schedule.Scheduler;

public class ExperimentalInfo implements DataRecord, Serializable {

    /**
     * Transient, so it is left out of the serialized form and reads null after Java
     * deserialization.
     */
    public transient SignalInfo source;

    public enum ExperimentalKey implements FieldKey {
        EXPERIMENTAL(3042000, String.class);

        public final Class type;

        public final int code;

        ExperimentalKey(int code, Class type) {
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


    public ExperimentalInfo(SignalInfo source) {
        this.source = source;
    }

    @Override
    public ContentValues toContentValues(ContentValues cv) {

        // Loops over every key in declaration order and stores each one under its enum name. With
        // the single key, cv gets EXPERIMENTAL = source.toJson(), which for NrSignalInfo is an
        // empty string when nothing was read.
        for (ExperimentalKey key : ExperimentalKey.values()) {
            Object value = null;

            switch (key) {
                case EXPERIMENTAL:
                    value = this.source.toJson();
                    break;
            }

            CommonHelpers.putValue(cv, key.name(), value);
        }

        return cv;
    }

    @Override
    public Scheduler.ScheduleEvent getEvent() {
        // Reports no schedule event: null rather than EMPTY.
        return null;
    }
}

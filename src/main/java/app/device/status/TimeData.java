/*
 * Single-value record holding a long timestamp, written under the TIME key. Its event is always
 * EMPTY, and getTimestamp returns the same raw value.
 */
package app.device.status;

import android.content.ContentValues;

import java.sql.Time;

import app.measurement.api.DataRecord;
import app.core.helpers.CommonHelpers;
import app.monitor.FieldKey;
import app.schedule.Scheduler.ScheduleEvent;

/**
 * container for time data
 */
public class TimeData implements DataRecord {
    public long timestamp;

    public enum TimeField implements FieldKey {
        TIME(3000000, Time.class);

        TimeField(int i, Class valueType) {
            this.valueType = valueType;
            this.versionCode = i;
        }

        public final Class valueType;
        public final int versionCode;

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
            return versionCode;
        }
    }

    /**
     * Leaves timestamp at 0 until a caller such as TimeProbe sets it.
     */
    public TimeData() {
    }

    @Override
    public ScheduleEvent getEvent() {
        return ScheduleEvent.EMPTY;
    }

    @Override
    public ContentValues toContentValues(ContentValues contentValues) {
        // Every TimeField is visited, but only TIME gets the boxed timestamp. A timestamp of 0 is
        // still written as 0, not as null.
        for (TimeField timeField : TimeField.values()) {
            CommonHelpers.putValue(contentValues, timeField.name(),
                    timeField == TimeField.TIME
                            ? Long.valueOf(timestamp) : null);
        }
        return contentValues;
    }

    public long getTimestamp() {
        return timestamp;
    }

}

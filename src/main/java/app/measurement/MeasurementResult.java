package app.measurement;

import android.content.ContentValues;

import app.measurement.api.DataRecord;
import app.schedule.Scheduler.ScheduleEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * One composite snapshot: the records of several collectors, at most one per record class, under
 * the name of the instruction that took it. Its row is the columns of every record.
 */
public class MeasurementResult implements DataRecord {
    public String name;
    public final Map<Class, DataRecord> records;

    public MeasurementResult(Builder builder) {
        this.name = builder.name;
        this.records = builder.records;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public void addRecord(Class type, DataRecord record) {
        records.put(type, record);
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        for (DataRecord record : records.values()) {
            record.toContentValues(values);
        }
        return values;
    }

    @Override
    public ScheduleEvent getEvent() {
        return ScheduleEvent.EMPTY;
    }

    @Override
    public String toString() {
        return "MeasurementResult{name='" + name + "', records=" + records.keySet() + '}';
    }

    public static class Builder {
        public String name;
        public final Map<Class, DataRecord> records = new HashMap<>();

        /**
         * Keyed by the record's class, so a later record of the same class replaces the earlier.
         */
        public Builder add(DataRecord record) {
            records.put(record.getClass(), record);
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public MeasurementResult build() {
            return new MeasurementResult(this);
        }
    }
}

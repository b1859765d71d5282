/*
 * Merges several measurement records, keyed by their class, into one table row under a label. A
 * builder fills the map, and the bundle keeps that same map object.
 */
package app.measurement;

import android.content.ContentValues;

import app.measurement.api.DataRecord;
import app.schedule.Scheduler.ScheduleEvent;

import java.util.HashMap;

/**
 * Collect all fields to store in table
 */
public class ReportBundle implements DataRecord {
    /**
     * The constructor replaces this empty default with the builder's label, which is null unless
     * the builder's user set it.
     */
    public String label = "";
    public final HashMap<Class, DataRecord> measurements;

    public ReportBundle(ReportBundleBuilder builder) {
        this.label = builder.label;
        this.measurements = builder.measurements;
    }


    @Override
    public ContentValues toContentValues(ContentValues values) {
        values.put("name", label);
        // The label is written first, so a record that writes a name column replaces it. HashMap
        // order is unspecified, so when two records share a column the value that remains is
        // unpredictable.
        for (DataRecord value : measurements.values()) {
            value.toContentValues(values);
        }

        return values;
    }

    @Override
    public ScheduleEvent getEvent() {
        return ScheduleEvent.EMPTY;
    }


    public static class ReportBundleBuilder {
        public String label;
        public final HashMap<Class, DataRecord> measurements;

        public ReportBundleBuilder() {
            this.measurements = new HashMap<>();
        }
    }
}

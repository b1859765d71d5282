/*
 * Groups the records of one speed run by runtime class and writes them as one row: the bundle
 * takes over the builder's map, and toContentValues puts the name column then lets each record add
 * its own columns.
 */
package app.measurement;

import android.content.ContentValues;

import app.measurement.api.DataRecord;
import app.schedule.Scheduler;

import java.util.HashMap;

public class ResultBundle implements DataRecord {
	public final HashMap<Class, DataRecord> measurements;
	private final String name;

	public ResultBundle(ResultBundleBuilder builder, Object dummy) {
		// the builder's name is kept for the "name" column
		this.name=builder.name;
		measurements=builder.entries;
	}

	public static class ResultBundleBuilder {

		public final HashMap<Class, DataRecord> entries = new HashMap<Class, DataRecord>();
		public String name=null;

		public ResultBundleBuilder addEntry(DataRecord record) {
			// A second record of the same class replaces the first one; null records are ignored.
			if (record != null)
				entries.put(record.getClass(), record);

			return this;
		}

	}


	@Override
	public ContentValues toContentValues(final ContentValues values) {
		values.put("name", name);
		for (DataRecord record : measurements.values()) {
			record.toContentValues(values);
		}
		return values ;
	}

	@Override
	public Scheduler.ScheduleEvent getEvent() {
		return Scheduler.ScheduleEvent.EMPTY;
	}




}

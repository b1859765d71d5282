/*
 * Groups the records of one video run by runtime class and writes them as one row: the name column
 * first, then each record's own columns.
 */
package app.measurement;

import android.content.ContentValues;

import app.measurement.api.DataRecord;
import app.schedule.Scheduler;

import java.util.HashMap;

public class VideoResultBundle implements DataRecord {

	public final HashMap<Class, DataRecord> entries;
	/**
	 * The default "" is replaced in the constructor by the builder's name, which may be null.
	 */
	public String name = "";

	public VideoResultBundle(VideoResultBundleBuilder builder, Object dummy) {
		name = builder.name;
		entries = builder.entries;
	}

	public static class VideoResultBundleBuilder {

		public final HashMap<Class, DataRecord> entries = new HashMap<>();
		public String name=null;

		public VideoResultBundleBuilder addEntry(DataRecord record) {
			// A later record of the same class replaces the earlier one; null records are skipped.
			if (record != null)
				entries.put(record.getClass(), record);

			return this;
		}

	}


	@Override
	public ContentValues toContentValues(final ContentValues values) {


		values.put("name", name);

		for (DataRecord record : entries.values()) {
			record.toContentValues(values);
		}

		return values;
	}

	@Override
	public Scheduler.ScheduleEvent getEvent() {
		return Scheduler.ScheduleEvent.EMPTY;
	}

}

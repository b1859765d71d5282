package app.measurement.api;

import android.content.ContentValues;

import app.schedule.Scheduler.ScheduleEvent;

/**
 * One record a measurement produces: it writes its columns into a row and names the schedule
 * event it stands for (EMPTY when none).
 */
public interface DataRecord {
    ContentValues toContentValues(ContentValues values);

    ScheduleEvent getEvent();
}

package app.device.status;

import android.content.ContentValues;
import android.hardware.SensorEvent;

import app.core.helpers.CommonHelpers;
import app.measurement.api.DataRecord;
import app.monitor.FieldKey;
import app.schedule.Scheduler.ScheduleEvent;

/**
 * Record of one environment sensor: its latest reading and accuracy, written under the
 * subclass's fields.
 */
public abstract class SensorBase implements DataRecord {
    public Float primaryValue;
    public Integer accuracyValue;

    public abstract Object getValue(FieldKey key);

    public abstract FieldKey[] getFields();

    public void update(SensorEvent event) {
        primaryValue = event.values[0];
        accuracyValue = event.accuracy;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        for (FieldKey key : getFields()) {
            CommonHelpers.putValue(values, key.getName(), getValue(key));
        }
        return values;
    }

    @Override
    public ScheduleEvent getEvent() {
        return ScheduleEvent.EMPTY;
    }
}

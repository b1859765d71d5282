package app.device.status;

import android.content.ContentValues;

import app.measurement.api.DataRecord;
import app.schedule.Scheduler.ScheduleEvent;

/**
 * Whether the device is shutting down. It has no columns, only the event.
 */
public class DeviceOnOffState implements DataRecord {
    public final boolean shuttingDown;

    public DeviceOnOffState(boolean shuttingDown) {
        this.shuttingDown = shuttingDown;
    }

    @Override
    public ScheduleEvent getEvent() {
        return shuttingDown ? ScheduleEvent.DEVICE_SHUTDOWN : ScheduleEvent.DEVICE_BOOT;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        return values;
    }
}

/*
 * Record whose event is read live from the IntensiveDataTransferReceiver singleton each time
 * getEvent is called, so two calls can disagree if the state changes in between.
 */
package app.device.status;

import android.content.ContentValues;

import app.measurement.api.DataRecord;
import app.schedule.Scheduler.ScheduleEvent;

import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferReceiver;

/**
 * Data record for {@link IntensiveDataTransferMonitor}; its state is taken
 * from {@link IntensiveDataTransferReceiver}.
 */
public class IntensiveDataTransferSnapshot implements DataRecord {
    @Override
    public ScheduleEvent getEvent() {
        return IntensiveDataTransferReceiver.getInstance().isIntensiveDataTransferOn() ?
                ScheduleEvent.INTENSIVE_DATA_TRANSFER_ON :
                ScheduleEvent.INTENSIVE_DATA_TRANSFER_OFF;
    }

    /**
     * Returns null instead of the passed values, so this record contributes no columns.
     */
    @Override
    public ContentValues toContentValues(ContentValues values) {
        return null;
    }
}

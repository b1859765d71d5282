/*
 * Tracks whether a call is active as a three-state Boolean and maps it to a call-started or
 * call-ended scheduling event; it contributes no ContentValues.
 */
package app.device.status;

import android.content.ContentValues;
import android.telephony.TelephonyManager;

import app.measurement.api.DataRecord;
import app.schedule.Scheduler.ScheduleEvent;

/**
 * Call state class to implement the DataRecord interface
 *
 */
public class CallState implements DataRecord{
    public CallState() {
        // null means no call state has been seen yet.
        callActive = null;
    }

    public Boolean callActive;

    public void setCallState(int state)
    {
        // IDLE marks the call as ended, while OFFHOOK and RINGING both mark it active. Any other
        // state value leaves callActive unchanged.
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            callActive = false;
        }

        if (state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING) {
            callActive = true;
        }
    }

    @Override
    public ScheduleEvent getEvent() {
        if (callActive == null) {
            // With no known state, no call event is raised.
            return ScheduleEvent.EMPTY;
        }

        return (callActive) ? ScheduleEvent.CALL_STARTED : ScheduleEvent.CALL_ENDED;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        // The values are returned untouched; this record adds no columns.
        return values;
    }
}

/*
 * Record of the screen's on and locked state. Each setter writes both this object and a lazily
 * created static instance, so the static copy holds the latest values written through any record's
 * setters. getEvent maps screenOn to SCREEN_ON or SCREEN_OFF, or to EMPTY when it was never set.
 */
package app.device.status;

import android.content.ContentValues;

import app.measurement.api.DataRecord;
import app.core.helpers.CommonHelpers;
import app.monitor.FieldKey;
import app.schedule.Scheduler.ScheduleEvent;

/**
 * Data record storing status of the screen.
 */
public class ScreenState implements DataRecord {
    public enum ScreenField implements FieldKey {
        SCREEN_ON(3000000, Boolean.class),

        /**
         * Indicates if the screen is locked currently, i.e. whether the lock
         * screen is active.
         */
        SCREEN_LOCKED(3007000, Boolean.class);

        public final Class valueType;
        public final int code;

        /**
         * The version argument is stored as code and returned by getVersion.
         */
        ScreenField(int version, Class valueType) {
            this.valueType = valueType;
            this.code = version;
        }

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
            return code;
        }
    }

    /**
     * Shared copy, created by the first getInstance call and held in a static field from then on.
     */
    public static ScreenState instance;

    public Boolean screenOn;
    public Boolean screenLocked;

    public void setScreenLocked(boolean screenLocked) {
        this.screenLocked = screenLocked;

        // Mirrored into the shared instance; when called on that instance itself, the same field
        // is simply written twice.
        getInstance().screenLocked = screenLocked;
    }

    public void setScreenOn(boolean screenOn) {
        this.screenOn = screenOn;

        getInstance().screenOn = screenOn;
    }

    @Override
    public ScheduleEvent getEvent() {
        // EMPTY only when screenOn was never set, for example when the monitor's start returned
        // early.
        if (screenOn == null) {
            return ScheduleEvent.EMPTY;
        } else {
            return screenOn ? ScheduleEvent.SCREEN_ON : ScheduleEvent.SCREEN_OFF;
        }
    }

    @Override
    public ContentValues toContentValues(ContentValues contentValues) {
        // Writes one entry per ScreenField, named by the constant; a field that was never set is
        // written as null.
        for (ScreenField field : ScreenField.values()) {
            Boolean value = null;

            if (field == ScreenField.SCREEN_ON) {
                value = screenOn;
            } else if (field == ScreenField.SCREEN_LOCKED) {
                value = screenLocked;
            }

            CommonHelpers.putValue(contentValues, field.name(), value);
        }
        return contentValues;
    }

    public static ScreenState getInstance() {
        if (instance == null) {
            instance = new ScreenState();
        }
        return instance;
    }
}

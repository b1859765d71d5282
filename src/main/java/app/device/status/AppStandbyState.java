package app.device.status;

import android.content.ContentValues;

import app.core.helpers.CommonHelpers;
import app.measurement.api.DataRecord;
import app.monitor.FieldKey;
import app.schedule.Scheduler.ScheduleEvent;

/**
 * The app's standby bucket and whether its background work is restricted (null before API 28).
 */
public class AppStandbyState implements DataRecord {
    public Integer standbyBucket;
    public Boolean backgroundRestricted;

    @Override
    public ScheduleEvent getEvent() {
        return ScheduleEvent.EMPTY;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        CommonHelpers.putValue(values, AppStandbyField.APP_STANDBY_BUCKET.name(), standbyBucket);
        CommonHelpers.putValue(values, AppStandbyField.APP_BACKGROUND_RESTRICTED.name(), backgroundRestricted);
        return values;
    }

    public enum AppStandbyField implements FieldKey {
        APP_STANDBY_BUCKET(3044000, Integer.class),
        APP_BACKGROUND_RESTRICTED(3044000, Boolean.class);

        public final int version;
        public final Class valueType;

        AppStandbyField(int version, Class valueType) {
            this.version = version;
            this.valueType = valueType;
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
            return version;
        }
    }
}

package app.device.status;

import android.content.ContentValues;

import app.core.helpers.CommonHelpers;
import app.measurement.api.DataRecord;
import app.monitor.FieldKey;
import app.schedule.Scheduler.ScheduleEvent;

/**
 * The last known location of the device; all columns stay empty while it is unknown.
 */
public class LocationSnapshot implements DataRecord {
    public volatile TimeFixedLocation location;

    public LocationSnapshot(TimeFixedLocation location) {
        this.location = location;
    }

    public TimeFixedLocation getLastLocation() {
        return location;
    }

    public Object getValue(LocationField field) {
        TimeFixedLocation loc = location;
        if (loc == null) {
            return null;
        }
        switch (field) {
            case LOC_LATITUDE:
                return loc.latitude;
            case LOC_LONGITUDE:
                return loc.longitude;
            case LOC_ALTITUDE:
                return loc.altitude;
            case LOC_ACCURACY:
                return loc.accuracy;
            case LOC_SPEED:
                return loc.speed;
            case LOC_BEARING:
                return loc.bearing;
            case LOC_PROVIDER:
                return loc.provider;
            case LOC_SATELLITES:
                return loc.satelliteCount;
            case LOC_MOCK:
                return loc.mockProvider;
            case LOC_AGE:
                return loc.getAgeMillis();
            default:
                return null;
        }
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        for (LocationField field : LocationField.values()) {
            CommonHelpers.putValue(values, field.name(), getValue(field));
        }
        return values;
    }

    @Override
    public ScheduleEvent getEvent() {
        return ScheduleEvent.EMPTY;
    }

    public enum LocationField implements FieldKey {
        LOC_LATITUDE(3000000, Double.class),
        LOC_LONGITUDE(3000000, Double.class),
        LOC_ALTITUDE(3000000, Double.class),
        LOC_ACCURACY(3000000, Float.class),
        LOC_SPEED(3000000, Float.class),
        LOC_BEARING(3000000, Float.class),
        LOC_PROVIDER(3000000, String.class),
        LOC_SATELLITES(3000000, Integer.class),
        LOC_MOCK(3000000, Boolean.class),
        LOC_AGE(3000000, Long.class);

        public final int version;
        public final Class valueType;

        LocationField(int version, Class valueType) {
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

package app.device.status;

import android.content.ContentValues;

import app.core.helpers.CommonHelpers;
import app.measurement.api.DataRecord;
import app.monitor.FieldKey;
import app.schedule.Scheduler.ScheduleEvent;

/**
 * Whether Wi-Fi is switched on. One shared instance, also set by the Wi-Fi on/off receivers.
 */
public class WifiState implements DataRecord {
    public static WifiState instance;
    public Boolean enabled;

    public static synchronized WifiState getInstance() {
        if (instance == null) {
            instance = new WifiState();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public ScheduleEvent getEvent() {
        return Boolean.TRUE.equals(enabled) ? ScheduleEvent.WIFI_ON : ScheduleEvent.WIFI_OFF;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        CommonHelpers.putValue(values, WifiStateField.WIFI_ENABLED.name(), enabled);
        return values;
    }

    public enum WifiStateField implements FieldKey {
        WIFI_ENABLED(3044000, Boolean.class);

        public final int version;
        public final Class valueType;

        WifiStateField(int version, Class valueType) {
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

package app.device.status;

import android.content.ContentValues;
import android.net.ConnectivityManager;

import app.core.helpers.CommonHelpers;
import app.measurement.api.DataRecord;
import app.monitor.FieldKey;
import app.schedule.Scheduler.ScheduleEvent;

/**
 * Type of the active network connection (ConnectivityManager.TYPE_*, -1 for none); null while
 * unknown.
 */
public class NetworkTypeRecord implements DataRecord {
    public Integer networkType;

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public int getConnectionType() {
        return networkType != null ? networkType : -1;
    }

    /**
     * Whether the active connection is Wi-Fi; null while unknown.
     */
    public Boolean isConnected() {
        return networkType != null ? networkType == ConnectivityManager.TYPE_WIFI : null;
    }

    @Override
    public ScheduleEvent getEvent() {
        return Boolean.TRUE.equals(isConnected()) ? ScheduleEvent.WIFI_CONNECTED : ScheduleEvent.WIFI_DISCONNECTED;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        CommonHelpers.putValue(values, NetworkTypeField.NETWORK_CONNECTION_TYPE.name(), networkType);
        return values;
    }

    public enum NetworkTypeField implements FieldKey {
        NETWORK_CONNECTION_TYPE(3000000, Integer.class);

        public final int version;
        public final Class valueType;

        NetworkTypeField(int version, Class valueType) {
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

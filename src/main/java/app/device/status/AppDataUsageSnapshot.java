package app.device.status;

import android.content.ContentValues;

import app.core.helpers.CommonHelpers;
import app.measurement.api.DataRecord;
import app.monitor.FieldKey;
import app.monitor.TrafficTotals;
import app.schedule.Scheduler.ScheduleEvent;

/**
 * This app's own traffic: its byte totals at the start and what it used until the end reading.
 */
public class AppDataUsageSnapshot implements DataRecord {
    public TrafficTotals start;
    public TrafficTotals end;

    @Override
    public ScheduleEvent getEvent() {
        return ScheduleEvent.EMPTY;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        for (AppDataUsageKey key : AppDataUsageKey.values()) {
            Long value = null;
            switch (key) {
                case APP_DT_TOT_RX_BYTES:
                    value = start != null ? start.rxBytes : null;
                    break;
                case APP_DT_TOT_TX_BYTES:
                    value = start != null ? start.txBytes : null;
                    break;
                case APP_DT_DELTA_RX_BYTES:
                    value = start != null && end != null ? end.rxBytes - start.rxBytes : null;
                    break;
                case APP_DT_DELTA_TX_BYTES:
                    value = start != null && end != null ? end.txBytes - start.txBytes : null;
                    break;
            }
            CommonHelpers.putValue(values, key.name(), value);
        }
        return values;
    }

    public enum AppDataUsageKey implements FieldKey {
        APP_DT_TOT_RX_BYTES(3044000, Long.class),
        APP_DT_TOT_TX_BYTES(3044000, Long.class),
        APP_DT_DELTA_RX_BYTES(3044000, Long.class),
        APP_DT_DELTA_TX_BYTES(3044000, Long.class);

        public final int version;
        public final Class valueType;

        AppDataUsageKey(int version, Class valueType) {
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

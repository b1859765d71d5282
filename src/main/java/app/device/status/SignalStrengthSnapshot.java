package app.device.status;

import android.content.ContentValues;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import app.core.helpers.CommonHelpers;
import app.measurement.api.DataRecord;
import app.monitor.FieldKey;
import app.schedule.Scheduler.ScheduleEvent;

/**
 * The last signal strength one telephony manager reported. SignalStrengthMonitor parses each
 * report on this snapshot's executor.
 */
public class SignalStrengthSnapshot implements DataRecord {
    public final Map<SignalStrengthField, Object> values = new EnumMap<>(SignalStrengthField.class);
    public ExecutorService executor;

    public synchronized Object getValue(FieldKey key) {
        return values.get(key);
    }

    public synchronized void setValue(SignalStrengthField key, Object value) {
        values.put(key, value);
    }

    @Override
    public synchronized ContentValues toContentValues(ContentValues contentValues) {
        for (SignalStrengthField field : SignalStrengthField.values()) {
            CommonHelpers.putValue(contentValues, field.name(), values.get(field));
        }
        return contentValues;
    }

    @Override
    public ScheduleEvent getEvent() {
        return ScheduleEvent.EMPTY;
    }

    public enum SignalStrengthField implements FieldKey {
        GSM_SIGNAL_STRENGTH(3000000, Integer.class),
        GSM_BIT_ERROR_RATE(3000000, Integer.class),
        CDMA_DBM(3000000, Integer.class),
        CDMA_ECIO(3000000, Integer.class),
        EVDO_DBM(3000000, Integer.class),
        EVDO_ECIO(3000000, Integer.class),
        EVDO_SNR(3000000, Integer.class),
        LTE_RSRP(3000000, Integer.class);

        public final int version;
        public final Class valueType;

        SignalStrengthField(int version, Class valueType) {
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

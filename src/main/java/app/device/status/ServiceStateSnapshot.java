package app.device.status;

import android.content.ContentValues;
import android.telephony.ServiceState;

import app.core.helpers.CommonHelpers;
import app.measurement.api.DataRecord;
import app.monitor.FieldKey;
import app.schedule.Scheduler.ScheduleEvent;

/**
 * The last service state one telephony manager reported.
 */
public class ServiceStateSnapshot implements DataRecord {
    public Integer state;
    public Boolean roaming;

    public void setServiceState(ServiceState serviceState) {
        state = serviceState.getState();
        roaming = serviceState.getRoaming();
    }

    public Object getValue(FieldKey key) {
        switch ((ServiceStateField) key) {
            case SS_STATE:
                return state;
            case SS_ROAMING:
                return roaming;
            default:
                return null;
        }
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        for (ServiceStateField field : ServiceStateField.values()) {
            CommonHelpers.putValue(values, field.name(), getValue(field));
        }
        return values;
    }

    @Override
    public ScheduleEvent getEvent() {
        return ScheduleEvent.EMPTY;
    }

    public enum ServiceStateField implements FieldKey {
        SS_STATE(3000000, Integer.class),
        SS_ROAMING(3000000, Boolean.class);

        public final int version;
        public final Class valueType;

        ServiceStateField(int version, Class valueType) {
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

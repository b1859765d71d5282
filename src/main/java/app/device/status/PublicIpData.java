/*
 * Holds one public IP string and writes it as the single PUBLIC_IP column. The static helpers
 * build the column definition and the add-column statements from the same enum, so the schema and
 * the written keys stay in step.
 */
package app.device.status;

import android.content.ContentValues;

import app.measurement.api.DataRecord;
import app.core.helpers.CommonHelpers;
import app.monitor.FieldKey;
import app.schedule.Scheduler.ScheduleEvent;

import java.util.List;

/**
 * container for the device's public ip
 */
public class PublicIpData implements DataRecord {
    public String publicIp;

    @Override
    public ScheduleEvent getEvent() {
        return ScheduleEvent.EMPTY;
    }

    @Override
    public ContentValues toContentValues(ContentValues contentValues) {
        // Walks every PublicIpField, so each constant gets a key; constants other than PUBLIC_IP
        // are written as null. A null publicIp is passed on as null.
        for (PublicIpField publicIpField : PublicIpField.values()) {
            CommonHelpers.putValue(contentValues, publicIpField.name(),
                    publicIpField == PublicIpField.PUBLIC_IP ? publicIp : null);
        }
        return contentValues;
    }

    /**
     * a, b and tableName go straight to CommonHelpers.buildAddColumnStatements, together with all
     * PublicIpField values.
     */
    public static List<String> buildFieldList(int a, int b, String tableName) {
        return CommonHelpers.buildAddColumnStatements(a, b, tableName, PublicIpField.values());
    }

    public static String buildFieldString() {
        return CommonHelpers.columnsDefinition(PublicIpField.values());
    }

    public enum PublicIpField implements FieldKey {
        PUBLIC_IP(3006000, String.class);

        public final Class valueType;
        public final int versionCode;

        PublicIpField(int i, Class valueType) {
            this.valueType = valueType;
            this.versionCode = i;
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
            return versionCode;
        }
    }
}

/*
 * Holds three nullable Boolean flags about the device: whether this app's process is in the
 * foreground, whether the device is idle, and whether power save mode is on. The setters fill the
 * flags. toContentValues writes each flag under the name of its DeviceStateType constant. A flag
 * whose setter never ran is passed to CommonHelpers.putValue as null.
 */
package app.device.status;

import android.content.ContentValues;

import app.measurement.api.DataRecord;
import app.core.helpers.CommonHelpers;
import app.monitor.FieldKey;
import app.schedule.Scheduler;

import java.io.Serializable;

public class DeviceStateSnapshot implements DataRecord, Serializable {

    /**
     * Every constant carries minimum version 3035000 and value type Boolean, and the FieldKey
     * getters return them as stored.
     */
    public enum DeviceStateType implements FieldKey {
        FOREGROUND_APP_PROCESS(3035000, Boolean.class),
        IS_DEVICE_IDLE(3035000, Boolean.class),
        IS_POWER_SAVE_MODE(3035000, Boolean.class);

        public final int version;
        public final Class valueType;

        private DeviceStateType(int minVersion, Class type) {
            this.valueType = type;
            this.version = minVersion;
        }

        @Override
        public String getName() {
            return this.name();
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

    /**
     * The flags are boxed, so a state that was never measured stays null rather than reading as
     * false.
     */
    public Boolean foregroundApp;
    public Boolean deviceIdle;
    public Boolean powerSave;

    public void setDeviceIdle(boolean deviceIdle) {
        this.deviceIdle = deviceIdle;
    }

    public void setPowerSave(boolean powerSave) {
        this.powerSave = powerSave;
    }

    public void setForegroundApp(boolean foregroundApp) {
        this.foregroundApp = foregroundApp;
    }

    @Override
    public Scheduler.ScheduleEvent getEvent() {
        return null;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        // Looping over values() keeps the written columns in step with the enum. A constant added
        // without a case falls into default and is written as null.
        for (DeviceStateType type : DeviceStateType.values()) {
            Object value;
            switch (type) {
                case FOREGROUND_APP_PROCESS:
                    value = foregroundApp;
                    break;
                case IS_DEVICE_IDLE:
                    value = deviceIdle;
                    break;
                case IS_POWER_SAVE_MODE:
                    value = powerSave;
                    break;
                default:
                    value = null;
            }
            // The column key is the constant name itself, for example "IS_DEVICE_IDLE" for
            // deviceIdle.
            CommonHelpers.putValue(values, type.name(), value);
        }
        return values;

    }

}

/*
 * Holds battery readings taken from the extras of a battery-status Intent, turns them into a low
 * or okay scheduling event, and writes each reading into ContentValues. update fills the fields;
 * getEvent and toContentValues only read them. Until update runs, the ints are 0, technology is
 * null and present is false. BatteryField lists the exported keys with their value type and
 * version, and toContentValues maps each constant to one field.
 */
package app.device.status;

import android.content.ContentValues;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import app.core.helpers.CommonHelpers;
import app.measurement.api.DataRecord;
import app.monitor.FieldKey;
import app.schedule.Scheduler.ScheduleEvent;

public class BatteryInfo implements DataRecord {
    public int level;
    public int scale;
    public int health;
    public int plugged;
    public int status;
    public String technology;
    public int temperature;
    public int voltage;
    public boolean present;

    public BatteryInfo() {
    }

    public void update (Intent batteryIntent) {
        // A null intent leaves every field as it was from the previous update.
        if (batteryIntent == null) {return;}
        // An extra that is missing becomes -1, but present defaults to true.
        this.level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL,-1);
        this.scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        this.health = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
        this.plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        this.status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        this.technology = batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        this.temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,-1);
        this.voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        this.present = batteryIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
    }

    @Override
    public ScheduleEvent getEvent() {
        // Level is compared with 15 as it stands, without dividing by scale, so it acts as a
        // percentage only when scale is 100. A missing level (-1) also counts as low.
        boolean lowBatt = level <= 15;
        boolean charging = false;
        // A full battery counts as charging, so it can never report low.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
            charging = true;
        }

        boolean usbCharging = plugged == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharging = plugged == BatteryManager.BATTERY_PLUGGED_AC;
        boolean wlCharging = false;
        // BATTERY_PLUGGED_WIRELESS is only compared on API 17 and above; below that, wireless
        // power never counts as plugged.
        if (Build.VERSION.SDK_INT >= 17) {
            wlCharging = plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        }
        boolean isPlugged = usbCharging || acCharging || wlCharging;

        // Low is reported only when all three conditions hold. For example, level 12, status
        // discharging and plugged 0 give BATTERY_LOW, while the same level on USB gives
        // BATTERY_OKAY.
        if (lowBatt && !charging && !isPlugged) {
            return ScheduleEvent.BATTERY_LOW;
        }

        return ScheduleEvent.BATTERY_OKAY;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        // Each enum constant's name is the key, e.g. "BT_LEVEL". A constant added without a
        // matching switch case is written with a null value.
        for (BatteryField field : BatteryField.values()) {
            String key = field.getName();
            Object value = null;

            switch (field) {
                case BT_LEVEL:
                    value = level;
                    break;
                case BT_SCALE:
                    value = scale;
                    break;
                case BT_HEALTH:
                    value = health;
                    break;
                case BT_PLUGGED:
                    value = plugged;
                    break;
                case BT_STATUS:
                    value = status;
                    break;
                case BT_TECH:
                    value = technology;
                    break;
                case BT_TEMP:
                    value = temperature;
                    break;
                case BT_VOLT:
                    value = voltage;
                    break;
                case BT_PRESENT:
                    value = present;
                    break;
            }

            // Primitives are boxed here; technology can be null if the intent lacked that extra.
            CommonHelpers.putValue(values, key, value);
        }
        return values;
    }

    /**
     * Every battery key carries schema version 3000000 and the Java type its value is written as.
     */
    public enum BatteryField implements FieldKey {
        BT_LEVEL(3000000, Integer.class),
        BT_SCALE(3000000, Integer.class),
        BT_HEALTH(3000000, Integer.class),
        BT_PLUGGED(3000000, Integer.class),
        BT_STATUS(3000000, Integer.class),
        BT_TECH(3000000, String.class),
        BT_TEMP(3000000, Integer.class),
        BT_VOLT(3000000, Integer.class),
        BT_PRESENT(3000000, Boolean.class);

        public final int version;
        public final Class valueType;

        BatteryField(int version, Class valueType) {
            this.valueType = valueType;
            this.version = version;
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

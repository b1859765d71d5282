package app.datause;

import java.util.ArrayList;
import java.util.List;

import app.core.helpers.CommonHelpers;
import app.device.status.AppDataUsageSnapshot;
import app.device.status.AppStandbyState;
import app.device.status.BatteryInfo;
import app.device.status.CellInfoHolder;
import app.device.status.DataUsageSnapshot;
import app.device.status.DeviceStateSnapshot;
import app.device.status.EsimInfo;
import app.device.status.ExperimentalInfo;
import app.device.status.HumidityData;
import app.device.status.LightSensorProbe;
import app.device.status.LocationSnapshot;
import app.device.status.NetworkCapabilitiesInfo;
import app.device.status.NetworkTypeRecord;
import app.device.status.PermissionState;
import app.device.status.PressureProbe;
import app.device.status.ProximitySensor;
import app.device.status.ScreenState;
import app.device.status.ServiceStateSnapshot;
import app.device.status.SignalStrengthSnapshot;
import app.device.status.SignificantMotionListener;
import app.device.status.StepStats;
import app.device.status.SubscriptionInfoRecord;
import app.device.status.TemperatureSensor;
import app.device.status.TimeData;
import app.device.status.WifiData;
import app.device.status.WifiState;
import app.monitor.FieldKey;

/**
 * Columns of the composite_measurements table (the fields of every record MeasurementScheduler
 * collects) and of the data_use aggregate tables.
 */
public class DataUseColumns {
    public static final FieldKey[][] COMPOSITE = {
            TimeData.TimeField.values(),
            LocationSnapshot.LocationField.values(),
            ScreenState.ScreenField.values(),
            SignalStrengthSnapshot.SignalStrengthField.values(),
            PressureProbe.PressureType.values(),
            LightSensorProbe.LightField.values(),
            TemperatureSensor.TemperatureType.values(),
            HumidityData.HumidityField.values(),
            CellInfoHolder.CellInfoField.values(),
            WifiData.WifiField.values(),
            NetworkTypeRecord.NetworkTypeField.values(),
            ServiceStateSnapshot.ServiceStateField.values(),
            BatteryInfo.BatteryField.values(),
            SignificantMotionListener.SignificantMotionField.values(),
            StepStats.StepKey.values(),
            SubscriptionInfoRecord.SubscriptionKey.values(),
            WifiState.WifiStateField.values(),
            DataUsageSnapshot.DataUsageKey.values(),
            PermissionState.PermissionKey.values(),
            ProximitySensor.ProximityType.values(),
            AppDataUsageSnapshot.AppDataUsageKey.values(),
            DeviceStateSnapshot.DeviceStateType.values(),
            AppStandbyState.AppStandbyField.values(),
            EsimInfo.EsimField.values(),
            NetworkCapabilitiesInfo.NetworkCapabilityField.values(),
            ExperimentalInfo.ExperimentalKey.values()
    };

    public static String compositeColumnsDefinition() {
        StringBuilder builder = new StringBuilder();
        for (FieldKey[] columns : COMPOSITE) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(CommonHelpers.columnsDefinition(columns));
        }
        return builder.toString();
    }

    public static List<String> compositeUpgradeStatements(int newVersion, int oldVersion, String tableName) {
        List<String> statements = new ArrayList<>();
        for (FieldKey[] columns : COMPOSITE) {
            statements.addAll(CommonHelpers.buildAddColumnStatements(newVersion, oldVersion, tableName, columns));
        }
        return statements;
    }

    public static String aggregateColumnsDefinition() {
        return CommonHelpers.columnsDefinition(AggregateColumn.values());
    }

    public static List<String> aggregateUpgradeStatements(int newVersion, int oldVersion, String tableName) {
        return CommonHelpers.buildAddColumnStatements(newVersion, oldVersion, tableName, AggregateColumn.values());
    }

    /**
     * One data_use row: the bytes one direction of one network type (0 cell, 1 Wi-Fi) moved in
     * one period starting at TIME.
     */
    public enum AggregateColumn implements FieldKey {
        TIME(3010000, Long.class),
        NETWORK_CONNECTION_TYPE(3010000, Integer.class),
        DIRECTION(3010000, String.class),
        MIN(3010000, Long.class),
        MAX(3010000, Long.class),
        TOTAL(3010000, Long.class);

        public final int version;
        public final Class valueType;

        AggregateColumn(int version, Class valueType) {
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

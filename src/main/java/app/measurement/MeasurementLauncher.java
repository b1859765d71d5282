/*
 * Defines every measurement kind as an enum constant and gives a launcher that runs one
 * instruction's task. Each constant keeps at most one instance of its measurement class, built by
 * reflection the first time any of its methods runs. It forwards start, listener registration,
 * result, interval and supported-result calls to that instance. Enum constants are singletons, so
 * that instance and the listeners registered on it are shared by every caller that uses the same
 * type.
 */
package app.measurement;

import app.device.status.AppDataUsageMeasurement;
import app.device.status.AppStandbyProvider;
import app.device.status.BatteryProvider;
import app.device.status.CallParametersCollector;
import app.device.status.CellInfoSensor;
import app.device.status.DataUsageMonitor;
import app.device.status.DeviceOnOffMeasurement;
import app.device.status.EsimProvider;
import app.device.status.FiveGFieldsMeasurement;
import app.device.status.LightMonitor;
import app.device.status.LocationProvider;
import app.device.status.NetworkCapabilitiesCollector;
import app.device.status.NetworkTypeMonitor;
import app.device.status.PermissionMeasurement;
import app.device.status.ProximityProbe;
import app.device.status.PressureMeasurement;
import app.device.status.PublicIpMeasurement;
import app.device.status.RecentLocationProbe;
import app.device.status.ScreenOnOffMonitor;
import app.device.status.ServiceStateMeasurement;
import app.device.status.SignalStrengthProvider;
import app.device.status.SignificantMotionCollector;
import app.device.status.StepOccurrenceSensor;
import app.device.status.SystemStatusProbe;
import app.device.status.TelephonyCollector;
import app.device.status.TemperatureProbe;
import app.device.status.TimeProbe;
import app.device.status.BatteryStatusSensor;
import app.device.status.HumiditySensor;
import app.device.status.IntensiveDataTransferMonitor;
import app.device.status.WifiOnOffMeasurement;
import app.device.status.WifiScanner;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;
import app.measurement.api.Measurement;
import app.measurement.api.ParameterMarker;
import c.d.a.p.telephony.TelephonyMonitor;
import app.speedtest.result.Pipeline;
import app.threads.MeasurementTask;

import java.util.HashSet;
import java.util.Set;

/**
 * The orchestrator for running measurements, synchronously.
 */
public class MeasurementLauncher {

    public MeasurementLauncher() {

    }

    /**
     * Ignores a null instruction or one without a measurer; otherwise calls the task's run()
     * directly on the calling thread instead of starting a thread, so this returns only after
     * run() returns.
     */
    public void start(MeasurementInstruction measurementInstruction) {
        if (measurementInstruction != null && measurementInstruction.measurer != null) {
            new MeasurementTask(measurementInstruction).run();
        }
    }

    public enum MeasurementType implements
            ListenerRegistry2,
            CollectorMarker,
            ParameterMarker {
        /**
         * EMPTY and DAILY have no measurement class, so no instance is ever built for them. Their
         * methods fall back to defaults: nothing happens, an empty set or 0 is returned, or
         * getResult throws.
         */
        EMPTY(null),
        CORE(MeasurementScheduler.class),
        CORE_X_REPORT(ReportMeasurement.class),
        CORE_X_SPEED(SpeedTask.class),
        CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST(
                YoutubeVideoTest.class),
        CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST(
                VendorVideoTest.class),
        CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST(
                FacebookVideoTest.class),
        CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST(
                NetflixVideoTest.class),
        CORE_X_UDP(app.measurement.udp.UdpCoreMeasurement.class),
        UDP(app.measurement.udp.UdpMeasurement.class),
        CALL_IN_OUT(TelephonyCollector.class),
        DAILY(null),
        TIME(TimeProbe.class),
        DATA_USAGE(DataUsageMonitor.class),
        APP_DATA_USAGE(AppDataUsageMeasurement.class),
        SIGNAL_STRENGTH(SignalStrengthProvider.class),
        CURRENT_CELL_LOC(CellInfoSensor.class),
        CURRENT_WIFI(WifiScanner.class),
        PRESSURE(PressureMeasurement.class),
        LIGHT(LightMonitor.class),
        SIGNIFICANT_MOTION(SignificantMotionCollector.class),
        STEP_OCCURRED(StepOccurrenceSensor.class),
        SCREEN_ON_OFF(ScreenOnOffMonitor.class),
        LOCATION(LocationProvider.class),
        WIFI_ON_OFF(WifiOnOffMeasurement.class),
        WIFI_CONNECTED(NetworkTypeMonitor.class),
        SERVICE_STATE(ServiceStateMeasurement.class),
        CALL_PARAMETERS(CallParametersCollector.class),
        HUMIDITY(HumiditySensor.class),
        PERMISSION_MEASUREMENT(PermissionMeasurement.class),
        TEMPERATURE(TemperatureProbe.class),
        BATTERY(BatteryProvider.class),
        CHECK_INTENSIVE_DATA_TRANSFER(IntensiveDataTransferMonitor.class),
        SPEED(Pipeline.class),
        DEVICE_ON_OFF(DeviceOnOffMeasurement.class),
        CHECK_HAS_RECENT_LOCATION(RecentLocationProbe.class),
        /**
         * Uses the same class as BATTERY, but as a separate constant it builds and caches its own
         * separate instance.
         */
        CHECK_BATTERY_LEVEL(BatteryProvider.class),
        POWER_ON_OFF(BatteryStatusSensor.class),
        SYSTEM_STATUS(SystemStatusProbe.class),
        APPLICATION_STATUS(AppStandbyProvider.class),
        ESIM_STATUS(EsimProvider.class),
        CELL_SCAN(app.device.status.CellScanner.class),
        PUBLIC_IP(PublicIpMeasurement.class),
        PROXIMITY(ProximityProbe.class),
        FIVE_G_FIELDS(FiveGFieldsMeasurement.class),
        NETWORK_CAPABILITIES(NetworkCapabilitiesCollector.class);

        /**
         * Class instantiated reflectively on first use; it needs an accessible no-argument
         * constructor and must also implement ListenerRegistry2.
         */
        public final Class<? extends Measurement> measurementClass;
        //Lazily created instance of the measurement class
        public Measurement measurement;
        /**
         * The same object as measurement, cast once at creation, so listeners register on the very
         * instance that start ran.
         */
        public ListenerRegistry2 measurementCallback;

        MeasurementType(Class<? extends Measurement> measurementClass) {
            this.measurementClass = measurementClass;
        }

        @Override
        public void start(MeasurementInstruction actionRequest) {
            // Builds the instance if needed; for constants without a class the start request is
            // silently dropped.
            ensureMeasurement();
            if (measurement != null) {
                measurement.start(actionRequest);
            }
        }

        @Override
        public void removeListener(CompletionCallback completionCallback) {
            ensureMeasurement();
            if (measurementCallback != null) {
                measurementCallback.removeListener(completionCallback);
            }
        }

        @Override
        public DataRecord getResult() {
            ensureMeasurement();
            // instanceof is false for a null instance too, so classless constants reach the
            // exception just as measurements without a single result do.
            if (measurement instanceof CollectorMarker) {
                return ((CollectorMarker) measurement).getResult();
            }
            throw new IllegalStateException(
                    "We've tried to receive a single result for " +
                            "something that does not have one " +
                            "(perhaps it is a ScanMeasurement)");
        }

        @Override
        public Set<TelephonyMonitor> getSupportedResults() {
            ensureMeasurement();
            if (measurement instanceof ParameterMarker) {
                return ((ParameterMarker) measurement).getSupportedResults();
            }
            // A new empty set is returned on each call, so a caller that changes it does not
            // affect later calls.
            return new HashSet<TelephonyMonitor>();
        }

        /**
         * Creation happens only while measurement is null, so each constant builds its instance
         * once and keeps it afterwards. The cast to ListenerRegistry2 throws ClassCastException if
         * the class does not implement that interface, and in that case measurement stays set
         * while measurementCallback stays null.
         */
        public final void ensureMeasurement() {
            try {
                if (measurement == null && measurementClass != null) {
                    measurement = measurementClass.newInstance();
                    measurementCallback = (ListenerRegistry2) measurement;
                }
            } catch (InstantiationException ex) {
                throw new IllegalStateException(
                        "Could not retrieve measurement");
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(
                        "Have you made the constructor for this measurement private? " +
                                measurementClass.getCanonicalName() + " ex: " +
                                ex.getLocalizedMessage());
            }
        }

        @Override
        public int getInterval() {
            ensureMeasurement();
            if (measurement != null) {
                return measurement.getInterval();
            }
            // Zero is the interval reported for constants that have no measurement class.
            return 0;
        }

        @Override
        public void addListener(CompletionCallback completionCallback) {
            ensureMeasurement();
            if (measurementCallback != null) {
                measurementCallback.addListener(completionCallback);
            }
        }

        /**
         * Each constant is its own type, which is how the enum meets the interface's getType.
         */
        @Override
        public MeasurementType getType() {
            return this;
        }
    }


}

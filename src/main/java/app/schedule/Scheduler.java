/*
 * Routes instructions to whatever starts or stops them, and lists the events that monitoring can
 * raise. Periodic and one-shot instructions go by runtime type to the receiver singletons; any
 * other instruction is handed to its monitor, normally a ScheduleEvent, which maps its monitor
 * class to a concrete Monitor instance on each call. The enum also pairs events with their
 * opposites and gives each pair one shared measurement context, and isEventEmpty runs that
 * measurement to compare the event it reports with the one asked about.
 */
package app.schedule;

import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher;
import app.measurement.api.CollectorMarker;
import app.schedule.monitor.IntensiveDataTransferOffMonitor;
import app.schedule.monitor.IntensiveDataTransferOnMonitor;
import app.schedule.monitor.PhoneCallEndedMonitor;
import app.schedule.monitor.PhoneCallStartedMonitor;
import app.schedule.monitor.RecentLocationMonitor;
import app.schedule.monitor.ScreenOffMonitor;
import app.schedule.monitor.ScreenOnMonitor;
import app.schedule.monitor.ShutdownMonitor;
import app.schedule.monitor.SignificantChangeMonitor;
import app.schedule.monitor.SignificantMotionMonitor;
import app.schedule.monitor.SingleFireMonitor;
import app.schedule.monitor.WifiOffReceiver;
import app.schedule.monitor.WifiOnReceiver;
import app.schedule.monitor.WifiConnectedReceiver;

import com.raltatia.datacollection.schedules.monitors.BatteryLowReceiver;
import com.raltatia.datacollection.schedules.monitors.BatteryOkayReceiver;
import com.raltatia.datacollection.schedules.monitors.BootReceiver;
import com.raltatia.datacollection.schedules.monitors.PowerConnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.PowerDisconnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.WifiDisconnectedReceiver;
import com.raltatia.datacollection.schedules.timebased.OneShotReceiver;
import com.raltatia.datacollection.schedules.timebased.PeriodicReceiver;

public class Scheduler {
    /**
     * The type checks come first, so a periodic or one-shot instruction is cancelled through its
     * receiver whatever its monitor holds; any other instruction must carry a non-null monitor.
     */
    public void cancelInstruction(Instruction instruction) {
        Monitor scheduler = instruction.monitor;
        if (instruction instanceof PeriodicInstruction) {
            PeriodicReceiver.getInstance().cancel((PeriodicInstruction) instruction);
        } else if (instruction instanceof OneShotInstruction) {
            OneShotReceiver.getInstance().cancel((OneShotInstruction) instruction);
        } else {
            scheduler.stopMonitoring();
        }
    }

    /**
     * Anything that is not periodic or one-shot falls to startMonitoring; a plain
     * DelayedInstruction carries PERIODIC, which resolves to no monitor, so scheduling it does
     * nothing.
     */
    public void scheduleInstruction(Instruction instruction) {
        Monitor scheduler = instruction.monitor;
        if (instruction instanceof PeriodicInstruction) {
            PeriodicReceiver.getInstance().schedule((DelayedInstruction) instruction);
        } else if (instruction instanceof OneShotInstruction) {
            OneShotReceiver.getInstance().schedule((OneShotInstruction) instruction);
        } else {
            scheduler.startMonitoring();
        }
    }

    /**
     * The name is converted with valueOf, so an unknown name throws IllegalArgumentException
     * before the null check in the enum overload is reached.
     */
    public boolean isEventEmpty(String eventName) {
        return isEventEmpty(ScheduleEvent.valueOf(eventName));
    }

    /**
     * Returns true for null and false for EMPTY; otherwise it runs the event's context measurement
     * with the shared empty instruction and returns true only when the result reports this same
     * event. For SCREEN_OFF, which shares SCREEN_ON's context, a result event of SCREEN_OFF gives
     * true and SCREEN_ON gives false.
     */
    public boolean isEventEmpty(ScheduleEvent event) {
        if (event == null) {
            return true;
        }
        if (event == ScheduleEvent.EMPTY) {
            return false;
        }
        // Only events given a context in the static block, directly or as an opposite, have one
        // here; for all other events this field is null.
        final CollectorMarker context = event.context;
        boolean eventCorrect = false;

        // Creates the shared empty instruction on first use; LocationCheckMonitor does the same,
        // so whichever runs first creates the one both of them reuse.
        if (MeasurementInstruction.emptyInstruction == null) {
            MeasurementInstruction.emptyInstruction = new MeasurementInstruction("empty", MeasurementLauncher.MeasurementType.EMPTY, false);
        }

        context.start(MeasurementInstruction.emptyInstruction);

        if (context.getResult().getEvent() == event) {
            eventCorrect = true;
        }
        return eventCorrect;
    }

    /**
     * Each constant names the Monitor class behind it, and the enum is itself a Monitor, so an
     * Instruction can hold an event and have it start or stop the matching instance. Constants are
     * single JVM-wide objects, so their mutable context, opposite and monitor fields are shared by
     * every caller.
     */
    public enum ScheduleEvent implements Monitor {
        EMPTY(null),

        ONE_SHOT(OneShotReceiver.class),
        PERIODIC(PeriodicReceiver.class),
        REFRESH_BASE_ROUTINES(NoOpMonitor.class),

        SCREEN_ON(ScreenOnMonitor.class),
        SCREEN_OFF(ScreenOffMonitor.class),

        BATTERY_LOW(BatteryLowReceiver.class),
        BATTERY_OKAY(BatteryOkayReceiver.class),

        WIFI_ON(WifiOnReceiver.class),
        WIFI_OFF(WifiOffReceiver.class),

        WIFI_CONNECTED(WifiConnectedReceiver.class),
        WIFI_DISCONNECTED(WifiDisconnectedReceiver.class),

        CALL_STARTED(PhoneCallStartedMonitor.class),
        CALL_ENDED(PhoneCallEndedMonitor.class),

        SIGNIFICANT_MOTION(SignificantMotionMonitor.class),

        DEVICE_BOOT(BootReceiver.class),
        DEVICE_SHUTDOWN(ShutdownMonitor.class),

        HAS_RECENT_LOCATION(RecentLocationMonitor.class),
        LACKS_RECENT_LOCATION(SingleFireMonitor.class),

        POWER_CONNECTED(PowerConnectedReceiver.class),
        POWER_DISCONNECTED(PowerDisconnectedReceiver.class),

        SIGNIFICANT_LOCATION_AND_TIME_CHANGE(SignificantChangeMonitor.class),

        INTENSIVE_DATA_TRANSFER_OFF(IntensiveDataTransferOffMonitor.class),
        INTENSIVE_DATA_TRANSFER_ON(IntensiveDataTransferOnMonitor.class);

        static {
            // Opposites are linked before any setContext call because setContext copies the
            // context to the current opposite; doing it the other way round would leave SCREEN_OFF
            // and the other partners without a context.
            SCREEN_ON.opposite = SCREEN_OFF;
            SCREEN_OFF.opposite = SCREEN_ON;

            BATTERY_LOW.opposite = BATTERY_OKAY;
            BATTERY_OKAY.opposite = BATTERY_LOW;

            WIFI_ON.opposite = WIFI_OFF;
            WIFI_OFF.opposite = WIFI_ON;

            DEVICE_BOOT.opposite = DEVICE_SHUTDOWN;
            DEVICE_SHUTDOWN.opposite = DEVICE_BOOT;

            WIFI_CONNECTED.opposite = WIFI_DISCONNECTED;
            WIFI_DISCONNECTED.opposite = WIFI_CONNECTED;

            CALL_STARTED.opposite = CALL_ENDED;
            CALL_ENDED.opposite = CALL_STARTED;

            POWER_CONNECTED.opposite = POWER_DISCONNECTED;
            POWER_DISCONNECTED.opposite = POWER_CONNECTED;

            HAS_RECENT_LOCATION.opposite = LACKS_RECENT_LOCATION;
            LACKS_RECENT_LOCATION.opposite = HAS_RECENT_LOCATION;

            INTENSIVE_DATA_TRANSFER_OFF.opposite = INTENSIVE_DATA_TRANSFER_ON;
            INTENSIVE_DATA_TRANSFER_ON.opposite = INTENSIVE_DATA_TRANSFER_OFF;

            // One call per pair, nine pairs in all, so eighteen events get a context; unpaired
            // events such as PERIODIC or SIGNIFICANT_MOTION keep null.
            SCREEN_ON.setContext(MeasurementLauncher.MeasurementType.SCREEN_ON_OFF);
            WIFI_ON.setContext(MeasurementLauncher.MeasurementType.WIFI_ON_OFF);
            WIFI_CONNECTED.setContext(MeasurementLauncher.MeasurementType.WIFI_CONNECTED);
            POWER_CONNECTED.setContext(MeasurementLauncher.MeasurementType.POWER_ON_OFF);
            DEVICE_BOOT.setContext(MeasurementLauncher.MeasurementType.DEVICE_ON_OFF);
            CALL_ENDED.setContext(MeasurementLauncher.MeasurementType.CALL_IN_OUT);
            HAS_RECENT_LOCATION.setContext(MeasurementLauncher.MeasurementType.CHECK_HAS_RECENT_LOCATION);
            BATTERY_LOW.setContext(MeasurementLauncher.MeasurementType.CHECK_BATTERY_LEVEL);
            INTENSIVE_DATA_TRANSFER_OFF.setContext(MeasurementLauncher.MeasurementType.CHECK_INTENSIVE_DATA_TRANSFER);

        }

        /**
         * resolveMonitor compares this against the known classes by identity to pick an instance;
         * for EMPTY it is null.
         */
        public final Class<? extends Monitor> monitorClass;

        /**
         * Measurement run by isEventEmpty; setContext writes it for an event and its opposite
         * together.
         */
        public CollectorMarker context;

        /**
         * Partner event linked in the static block; null for unpaired events.
         */
        public ScheduleEvent opposite;

        /**
         * Instance last chosen by resolveMonitor, overwritten on every start and stop call.
         */
        public Monitor monitor;

        ScheduleEvent(Class<? extends Monitor> scheduler) {
            this.monitorClass = scheduler;
        }

        // The opposite event shares the same context
        public final void setContext(CollectorMarker context) {
            this.context = context;
            // The opposite is read at call time, so a call made before opposite is linked updates
            // only this event.
            ScheduleEvent opp = opposite;
            if (opp != null) {
                opp.context = context;
            }
        }

        /**
         * For PERIODIC and ONE_SHOT, resolveMonitor leaves monitor null, so starting them does
         * nothing.
         */
        @Override
        public void startMonitoring() {
            if (!resolveMonitor() || monitor == null) return;
            monitor.startMonitoring();
        }

        @Override
        public void stopMonitoring() {
            // PERIODIC and ONE_SHOT resolve to a null monitor: there is nothing to stop.
            if (this == ScheduleEvent.PERIODIC) {
                return;
            }
            // ONE_SHOT is not caught by the check above and returns here, because its monitor also
            // resolves to null.
            if (!resolveMonitor() || monitor == null) {
                return;
            }
            monitor.stopMonitoring();
        }

        /**
         * Picks the instance for monitorClass and stores it in monitor. Apart from
         * SingleFireMonitor, each branch returns the class's single shared instance through
         * getInstance, an InstanceHolder or a SingletonHolder, so repeated calls give the same
         * object and its monitoring state lasts from start to stop.
         */
        public final boolean resolveMonitor() {
            if (monitorClass == ScreenOnMonitor.class) {
                // ScreenOnMonitor has no holder class, so its static field is filled on first
                // resolution and reused afterwards.
                if (ScreenOnMonitor.instance == null) {
                    ScreenOnMonitor.instance = new ScreenOnMonitor();
                }
                monitor = ScreenOnMonitor.instance;
            } else if (monitorClass == ScreenOffMonitor.class) {
                monitor = ScreenOffMonitor.getInstance();
            } else if (monitorClass == BootReceiver.class) {
                monitor = BootReceiver.getInstance();
            } else if (monitorClass == ShutdownMonitor.class) {
                monitor = ShutdownMonitor.getInstance();
            } else if (monitorClass == BatteryLowReceiver.class) {
                monitor = BatteryLowReceiver.getInstance();
            } else if (monitorClass == BatteryOkayReceiver.class) {
                monitor = BatteryOkayReceiver.getInstance();
            } else if (monitorClass == WifiOffReceiver.class) {
                monitor = WifiOffReceiver.InstanceHolder.INSTANCE;
            } else if (monitorClass == WifiOnReceiver.class) {
                monitor = WifiOnReceiver.InstanceHolder.INSTANCE;
            } else if (monitorClass == WifiDisconnectedReceiver.class) {
                monitor = WifiDisconnectedReceiver.getInstance();
            } else if (monitorClass == WifiConnectedReceiver.class) {
                monitor = WifiConnectedReceiver.getInstance();
            } else if (monitorClass == PhoneCallStartedMonitor.class) {
                monitor = PhoneCallStartedMonitor.getInstance();
            } else if (monitorClass == PhoneCallEndedMonitor.class) {
                monitor = PhoneCallEndedMonitor.getInstance();
            } else if (monitorClass == SignificantMotionMonitor.class) {
                monitor = SignificantMotionMonitor.getInstance();
            } else if (monitorClass == PowerConnectedReceiver.class) {
                monitor = PowerConnectedReceiver.getInstance();
            } else if (monitorClass == PowerDisconnectedReceiver.class) {
                monitor = PowerDisconnectedReceiver.getInstance();
            } else if (monitorClass == RecentLocationMonitor.class) {
                monitor = RecentLocationMonitor.SingletonHolder.instance;
            } else if (monitorClass == SignificantChangeMonitor.class) {
                monitor = SignificantChangeMonitor.getInstance();
            } else if (monitorClass == PeriodicReceiver.class) {
                // Periodic and one-shot work reaches its receivers through Scheduler's instruction
                // methods, so these events get a null monitor.
                monitor = null;
            } else if (monitorClass == IntensiveDataTransferOffMonitor.class) {
                monitor = IntensiveDataTransferOffMonitor.SingletonHolder.instance;
            } else if (monitorClass == IntensiveDataTransferOnMonitor.class) {
                monitor = IntensiveDataTransferOnMonitor.SingletonHolder.instance;
            } else if (monitorClass == OneShotReceiver.class) {
                monitor = null;
            } else if (monitorClass == SingleFireMonitor.class) {
                // Its state is static, so any instance starts and stops the same check.
                monitor = new SingleFireMonitor();
            } else {
                // Any class not matched above, including a null one, ends here and throws
                // IllegalArgumentException.
                throw new IllegalArgumentException("Unknown scheduler type: " + monitorClass);
            }
            return true;
        }
    }
}

package app.device.status;

import app.schedule.Scheduler;

/**
 * Stores a record of a battery state and connection events.
 */
public class PowerConnectionInfo extends BatteryInfo {

    @Override
    public Scheduler.ScheduleEvent getEvent() {
        // Any nonzero plugged value counts as connected; only 0 maps to POWER_DISCONNECTED.
        if (plugged != 0) {
            return Scheduler.ScheduleEvent.POWER_CONNECTED;
        } else {
            return Scheduler.ScheduleEvent.POWER_DISCONNECTED;
        }
    }
}

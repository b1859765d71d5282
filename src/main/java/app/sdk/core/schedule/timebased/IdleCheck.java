/*
 * Treats the device as not idle whenever Utils.isNoNetwork returns false; the service argument is
 * ignored.
 */
package app.sdk.core.schedule.timebased;

import app.monitor.Utils;

import com.raltatia.datacollection.schedules.timebased.PeriodicJobService;

public class IdleCheck implements PeriodicCondition {
    public IdleCheck(PeriodicJobService service) {}

    public boolean isNotIdle() {
        return !Utils.isNoNetwork();
    }
}

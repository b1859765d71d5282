/*
 * Adapts screen-status callbacks for a PeriodicWaitTask: any change, on or off, calls wakeUp, and
 * the task re-checks PowerManager itself.
 */
package app.sdk.core.schedule.timebased;

public class ScreenStatusForwarder implements ScreenStatusListener {
    public final PeriodicWaitTask waitTask;

    public ScreenStatusForwarder(PeriodicWaitTask waitTask) {
        this.waitTask = waitTask;
    }

    @Override
    public void onScreenStatusChanged(boolean isScreenOn) {
        waitTask.wakeUp();
    }
}

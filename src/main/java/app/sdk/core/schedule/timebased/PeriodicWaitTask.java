/*
 * AsyncTask that repeats a periodic event while the idle check passes and the task is not
 * cancelled. With the screen on, it sends the event and then sleeps intervalMs. With the screen
 * off, it blocks on lock until a screen-status callback, passed through ScreenStatusForwarder,
 * calls wakeUp. The forwarder is registered with the notifier only for the duration of the loop.
 * onPostExecute releases the job and calls jobFinished with reschedule false.
 */
package app.sdk.core.schedule.timebased;

import android.os.AsyncTask;
import android.os.PowerManager;

import com.raltatia.datacollection.schedules.timebased.PeriodicJobService;

public class PeriodicWaitTask extends AsyncTask {
    /**
     * Both the screen-off wait and wakeUp's notifyAll must use this same object.
     */
    public final Object lock = new Object();
    public PeriodicTask task;
    public long intervalMs;
    public final ScreenStatusNotifier notifier;
    public PeriodicCondition condition;

    public PeriodicWaitTask(ScreenStatusNotifier notifier, long intervalMs,
                             PeriodicTask task, PeriodicCondition condition) {
        this.notifier = notifier;
        this.task = task;
        this.intervalMs = intervalMs;
        this.condition = condition;
    }

    public boolean shouldContinue() {
        // The cast requires condition to be an IdleCheck; any other PeriodicCondition throws
        // ClassCastException.
        return ((IdleCheck) (condition)).isNotIdle();
    }


    public void wakeUp() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void waitForWake() {
        synchronized (lock) {
            try {
                // wait releases lock until notifyAll or an interrupt; an interrupt is absorbed,
                // and the loop re-checks its conditions.
                lock.wait();
            } catch (InterruptedException ie) {
            }
        }
    }

    @Override
    public Object doInBackground(Object[] params) {

        ScreenStatusForwarder forwarder = new ScreenStatusForwarder(this);

        if (shouldContinue()) {
            // Added only when the first check passes and removed after the loop, so this task
            // hears screen changes only while it loops.
            notifier.addListener(forwarder);

            while (shouldContinue() && !isCancelled()) {
                PowerManager powerManager = notifier.powerManager;
                if (powerManager != null && powerManager.isInteractive()) {
                    ((PeriodicJobTask) task).sendPeriodicEvent();
                    try {
                        // Example: with intervalMs of 60000 and the screen on, events go out
                        // roughly once a minute, each delay starting after sendPeriodicEvent
                        // returns.
                        Thread.sleep(intervalMs);
                    } catch (InterruptedException ie) {
                    }
                } else {
                    // sleep until the screen turns on again
                    synchronized (lock) {
                        // The screen may turn on between the outer check and taking the lock, so
                        // the state is re-checked under lock. Once the lock is held, wakeUp cannot
                        // notify until wait releases it, so no wake-up is missed.
                        if (powerManager == null || !powerManager.isInteractive()) {
                            waitForWake();
                        }
                    }
                }
            }

            notifier.removeListener(forwarder);
        }

        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        // Runs after doInBackground returns unless the task was cancelled; false tells the
        // JobService not to reschedule this run.
        PeriodicJobService.release(
                ((PeriodicJobTask) task).service,
                ((PeriodicJobTask) task).tag);

        ((PeriodicJobTask) task)
                .jobService
                .jobFinished(((PeriodicJobTask) task).params, false);
    }
}

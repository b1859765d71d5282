/*
 * Called when the location provider completes: removes itself, counts down the task's shared latch
 * and copies the provider's last fix into the video tracker's measurement.
 */
package app.measurement;

import app.device.status.LocationSnapshot;
import app.device.status.TimeFixedLocation;
import app.player.video.VideoMetricsTracker;

import java.util.concurrent.CountDownLatch;

public class ResultLatchListener implements CompletionCallback {

    public final VideoTask task;
    public final CountDownLatch latch;

    public ResultLatchListener(VideoTask task, CountDownLatch latch) {
        this.task = task;
        this.latch = latch;
    }

    @Override
    public void onComplete() {
        task.taskB.removeListener(this);
        latch.countDown();
        TimeFixedLocation range = ((LocationSnapshot) task.taskB.getResult()).getLastLocation();
        VideoMetricsTracker tracker = task.scheduler;
        // no location fix yet
        if (range != null) {
            // Unlike LatchWaitTask, a fix at latitude 0 is still copied here; only a missing fix
            // is skipped.
            tracker.measurement.setLatitude(range.latitude);
            tracker.measurement.setLongitude(range.longitude);
        }
    }
}

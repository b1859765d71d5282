/*
 * Counts down a VideoTask's shared latch when the public IP probe completes, after removing itself
 * from that probe.
 */
package app.measurement;

import java.util.concurrent.CountDownLatch;

public class VideoLatchListener implements CompletionCallback {

    public final VideoTask task;
    public final CountDownLatch latch;

    public VideoLatchListener(VideoTask task, CountDownLatch latch) {
        this.task = task;
        this.latch = latch;
    }

    @Override
    public void onComplete() {
        task.taskA.removeListener(this);
        latch.countDown();
    }
}

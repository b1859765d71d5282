/*
 * Counts down a VideoTask's shared latch when the measurement scheduler completes, after removing
 * itself from that scheduler so it is not called again by it.
 */
package app.measurement;

import java.util.concurrent.CountDownLatch;

public class MainLatchListener implements CompletionCallback {

    public final VideoTask task;
    public final CountDownLatch latch;

    public MainLatchListener(VideoTask task, CountDownLatch latch) {
        this.task = task;
        this.latch = latch;
    }

    @Override
    public void onComplete() {
        task.runner.removeListener(this);
        latch.countDown();
    }
}

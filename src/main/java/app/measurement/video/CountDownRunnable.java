package app.measurement.video;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.player.video.VideoRunner;

/**
 * Watches a running video test every 100 ms on the count-down thread: no first frame within the
 * initialisation timeout, or a stall longer than the buffering timeout, ends the test with that
 * reason. A timeout of 0 or less is off.
 */
public class CountDownRunnable implements Runnable {
    public final VideoRunner runner;

    public CountDownRunnable(VideoRunner runner) {
        this.runner = runner;
    }

    @Override
    public void run() {
        if (runner.finished.get()) {
            return;
        }
        PlaybackStateTracker tracker = (PlaybackStateTracker) runner.playerListener;
        long now = SystemClock.uptimeMillis();
        if (!tracker.ready && runner.initialisationTimeout > 0 && now - runner.initialisationStart > runner.initialisationTimeout) {
            runner.stopTest(VideoRunner.TIMEOUT_INITIALISATION, "INITIALISATION_TIMEOUT_REACHED");
        } else if (tracker.ready && tracker.bufferingStart >= 0 && runner.bufferingTimeout > 0
                && now - tracker.bufferingStart > runner.bufferingTimeout) {
            runner.stopTest(VideoRunner.TIMEOUT_BUFFERING, "BUFFERING_TIMEOUT_REACHED");
        } else {
            new Handler(Looper.myLooper()).postDelayed(this, 100);
        }
    }
}

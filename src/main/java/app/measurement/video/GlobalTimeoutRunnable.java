package app.measurement.video;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.player.video.VideoRunner;

/**
 * Ends a video test that is still running when the global timeout has passed since its start.
 */
public class GlobalTimeoutRunnable implements Runnable {
    public final VideoRunner runner;

    public GlobalTimeoutRunnable(VideoRunner runner) {
        this.runner = runner;
    }

    @Override
    public void run() {
        if (runner.finished.get()) {
            return;
        }
        long left = runner.startTime + runner.globalTimeout - SystemClock.uptimeMillis();
        if (left <= 0) {
            runner.stopTest(VideoRunner.TIMEOUT_GLOBAL, "GLOBAL_TIMEOUT_REACHED");
        } else {
            new Handler(Looper.myLooper()).postDelayed(this, left);
        }
    }
}

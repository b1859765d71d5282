package app.measurement.video;

import android.os.SystemClock;

import app.measurement.throughput.ThroughputSink;
import app.monitor.TrafficSample;
import app.monitor.TrafficTotals;
import app.player.video.VideoRunner;

/**
 * Sink of a video test's traffic sampler: every sample (the bytes counted since sampling began,
 * and the time since the test's start) goes into the test's traffic list.
 */
public class TrafficStatsListener extends ThroughputSink {

    public TrafficStatsListener(final VideoRunner runner) {
        super(new TrafficCallback() {
            @Override
            public void onTraffic(TrafficTotals traffic) {
                runner.addTraffic(new TrafficSample(traffic, SystemClock.uptimeMillis() - runner.startTime));
            }
        });
    }
}

package app.measurement.throughput;

import app.monitor.ResultSink;
import app.monitor.TrafficTotals;

/**
 * Sink of a ThroughputSampler: its callback gets the traffic counted since sampling began.
 */
public class ThroughputSink implements ResultSink {
  public final TrafficCallback callback;

  public ThroughputSink(TrafficCallback callback) {
    this.callback = callback;
  }

  public interface TrafficCallback {
    void onTraffic(TrafficTotals traffic);
  }
}

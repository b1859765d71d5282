/*
 * Pairs traffic totals with a millisecond time value, serialized by Utils.toJson.
 */
package app.monitor;

public class TrafficSample {
  public long elapsed;
  public TrafficTotals traffic;

  public TrafficSample(TrafficTotals totals, long sysTimeMs) {
    traffic = totals;
    elapsed = sysTimeMs;
  }
}

package app.monitor;

/**
 * Received and sent byte counts.
 */
public class TrafficTotals {
  public final long rxBytes;
  public final long txBytes;

  public TrafficTotals(long rxBytes, long txBytes) {
    this.rxBytes = rxBytes;
    this.txBytes = txBytes;
  }
}

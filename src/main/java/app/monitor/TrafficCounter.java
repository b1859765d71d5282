/*
 * Reads this app's UID byte counters from TrafficStats. getSnapshot pairs the received and sent
 * totals, and Utils.diff subtracts two snapshots to get the traffic between them.
 */
package app.monitor;

import android.net.TrafficStats;
import android.os.Process;

import java.util.concurrent.atomic.AtomicBoolean;

public class TrafficCounter {
  public final int uid;
  public AtomicBoolean running;

  public TrafficCounter() {
    // Fixed at construction, so every read reports the same UID.
    uid = Process.myUid();
  }

  public TrafficTotals getSnapshot() {
    long rx = TrafficStats.getUidRxBytes(uid);
    long tx = TrafficStats.getUidTxBytes(uid);
    return new TrafficTotals(rx, tx);
  }

  public long getRxBytes() {
    return TrafficStats.getUidRxBytes(uid);
  }

  public long getTxBytes() {
    return TrafficStats.getUidTxBytes(uid);
  }
}

/*
 * Loop run on a sampler's thread. Each pass passes this app's traffic delta to the sink's
 * callback, then sleeps sampler.sleepMs, until the thread is interrupted.
 */
package app.monitor;

import java.util.Locale;

import app.measurement.throughput.ThroughputSink;

public class ThroughputLogger implements Runnable {
  public final ThroughputSampler sampler;

  public ThroughputLogger(ThroughputSampler sampler) {
    this.sampler = sampler;
  }

  @Override public void run() {
    // deltas are measured against the snapshot taken when the loop started
    TrafficTotals previous = sampler.counter.getSnapshot();

    while (!Thread.currentThread().isInterrupted()) {
      TrafficTotals current = sampler.counter.getSnapshot();
      TrafficTotals delta = Utils.diff(previous, current);

      // 1048576 bytes make one MB here, so 2097152 received bytes give 2.00.
      double downloadedMBs = (double) delta.rxBytes / 1048576.0;
      double uploadedMBs = (double) delta.txBytes / 1048576.0;
      String.format(Locale.US, "[DOWNLOAD] %.02f MB - [UPLOAD] %.02f MB", downloadedMBs,
          uploadedMBs);

      ((ThroughputSink) sampler.sink).callback.onTraffic(delta);
      // sleepQuietly restores the interrupt flag, so an interrupt during the pause ends the loop
      // at the next check.
      Utils.sleepQuietly(sampler.sleepMs);
    }
  }
}

/*
 * Empty interface implemented by VideoMetricsTracker, which gains no methods from it.
 */
package app.player.video;

public interface MetricsTracker {
}

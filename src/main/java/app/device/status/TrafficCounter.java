/*
 * Reads one traffic counter, chosen by network type, direction and counter kind.
 */
package app.device.status;

public interface TrafficCounter {
    Long read(
            DataUsageSnapshot.NetworkType networkType,
            DataUsageSnapshot.Direction direction,
            DataUsageSnapshot.DataCounter dataCounter
    );
}

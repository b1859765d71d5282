package app.device.status;

import android.net.TrafficStats;

/**
 * Counters from TrafficStats: cell from the mobile totals, Wi-Fi as all traffic minus mobile.
 * Drops are not counted there, so they read null, as does any unsupported counter.
 */
public class TrafficCounterLegacy implements TrafficCounter {
    @Override
    public Long read(DataUsageSnapshot.NetworkType networkType, DataUsageSnapshot.Direction direction,
                     DataUsageSnapshot.DataCounter dataCounter) {
        long mobile;
        long total;
        boolean rx = direction == DataUsageSnapshot.Direction.RX;
        switch (dataCounter) {
            case BYTES:
                mobile = rx ? TrafficStats.getMobileRxBytes() : TrafficStats.getMobileTxBytes();
                total = rx ? TrafficStats.getTotalRxBytes() : TrafficStats.getTotalTxBytes();
                break;
            case PACKETS:
                mobile = rx ? TrafficStats.getMobileRxPackets() : TrafficStats.getMobileTxPackets();
                total = rx ? TrafficStats.getTotalRxPackets() : TrafficStats.getTotalTxPackets();
                break;
            default:
                return null;
        }
        if (mobile == TrafficStats.UNSUPPORTED || total == TrafficStats.UNSUPPORTED) {
            return null;
        }
        return networkType == DataUsageSnapshot.NetworkType.CELL ? mobile : total - mobile;
    }
}

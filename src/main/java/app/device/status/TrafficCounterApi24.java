package app.device.status;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Bytes and packets from TrafficStats, as TrafficCounterLegacy reads them; drops, which TrafficStats
 * doesn't count, from the kernel's per-interface statistics (/sys/class/net/<iface>/statistics):
 * Wi-Fi sums the wlan interfaces, cell the rmnet and ccmni ones. Null when no such interface can be
 * read.
 */
public class TrafficCounterApi24 implements TrafficCounter {
    public static final String[] WIFI_PREFIXES = {"wlan"};
    public static final String[] CELL_PREFIXES = {"rmnet", "ccmni"};

    @Override
    public Long read(DataUsageSnapshot.NetworkType networkType, DataUsageSnapshot.Direction direction,
                     DataUsageSnapshot.DataCounter dataCounter) {
        if (dataCounter != DataUsageSnapshot.DataCounter.DROPPED) {
            return new TrafficCounterLegacy().read(networkType, direction, dataCounter);
        }
        String[] interfaces = new File("/sys/class/net").list();
        if (interfaces == null) {
            return null;
        }
        String file = (direction == DataUsageSnapshot.Direction.RX ? "rx_" : "tx_")
                + dataCounter.name().toLowerCase();
        String[] prefixes = networkType == DataUsageSnapshot.NetworkType.WIFI ? WIFI_PREFIXES : CELL_PREFIXES;
        Long sum = null;
        for (String name : interfaces) {
            for (String prefix : prefixes) {
                if (name.startsWith(prefix)) {
                    Long value = readCounter(new File("/sys/class/net/" + name + "/statistics/" + file));
                    if (value != null) {
                        sum = (sum == null ? 0L : sum) + value;
                    }
                }
            }
        }
        return sum;
    }

    public static Long readCounter(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            return line != null ? Long.parseLong(line.trim()) : null;
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }
}

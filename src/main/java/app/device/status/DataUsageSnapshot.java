/*
 * Records Wi-Fi and cellular traffic counters (bytes, packets and drops, for both send and
 * receive) at two moments and turns them into named fields. takeStartSnapshot and takeEndSnapshot
 * fill the start and end fields through readCounter, which delegates to a TrafficCounter picked by
 * platform level. toContentValues then writes one entry per DataUsageKey: DELTA keys get end minus
 * start, TOT keys get the start reading, and the interval key gets the elapsed milliseconds. A
 * delta whose end or start reading is missing comes out as null rather than failing.
 */
package app.device.status;

import android.content.ContentValues;
import android.os.Build;
import android.os.SystemClock;

import app.measurement.api.DataRecord;
import app.core.helpers.CommonHelpers;
import app.monitor.FieldKey;
import app.schedule.Scheduler.ScheduleEvent;

public class DataUsageSnapshot implements DataRecord {

    /**
     * Column keys written by toContentValues; each constant's name is the key, and its code is
     * reported through getVersion. All constants share the same code.
     */
    public enum DataUsageKey implements FieldKey {
        DT_DELTA_TX_BYTES_WIFI(3010000, Long.class),
        DT_DELTA_RX_BYTES_WIFI(3010000, Long.class),
        DT_DELTA_TX_BYTES_CELL(3010000, Long.class),
        DT_DELTA_RX_BYTES_CELL(3010000, Long.class),
        DT_TOT_TX_BYTES_WIFI(3010000, Long.class),
        DT_TOT_RX_BYTES_WIFI(3010000, Long.class),
        DT_TOT_TX_BYTES_CELL(3010000, Long.class),
        DT_TOT_RX_BYTES_CELL(3010000, Long.class),
        DT_DELTA_INTERVAL(3010000, Integer.class),
        DT_DELTA_TX_DROPS_WIFI(3010000, Long.class),
        DT_DELTA_TX_PACKETS_WIFI(3010000, Long.class),
        DT_DELTA_TX_DROPS_CELL(3010000, Long.class),
        DT_DELTA_TX_PACKETS_CELL(3010000, Long.class),
        DT_DELTA_RX_DROPS_WIFI(3010000, Long.class),
        DT_DELTA_RX_PACKETS_WIFI(3010000, Long.class),
        DT_DELTA_RX_DROPS_CELL(3010000, Long.class),
        DT_DELTA_RX_PACKETS_CELL(3010000, Long.class),
        DT_TOT_TX_DROPS_WIFI(3010000, Long.class),
        DT_TOT_TX_PACKETS_WIFI(3010000, Long.class),
        DT_TOT_TX_DROPS_CELL(3010000, Long.class),
        DT_TOT_TX_PACKETS_CELL(3010000, Long.class),
        DT_TOT_RX_DROPS_WIFI(3010000, Long.class),
        DT_TOT_RX_PACKETS_WIFI(3010000, Long.class),
        DT_TOT_RX_DROPS_CELL(3010000, Long.class),
        DT_TOT_RX_PACKETS_CELL(3010000, Long.class);

        public final Class valueType;
        public final int code;

        DataUsageKey(int code, Class valueType) {
            this.valueType = valueType;
            this.code = code;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return valueType;
        }

        @Override
        public int getVersion() {
            return code;
        }
    }

    /**
     * Start readings set by takeStartSnapshot; they stay null until it runs, or when the counter
     * returns null.
     */
    public Long startWifiTxBytes;
    public Long startWifiRxBytes;
    public Long startCellTxBytes;
    public Long startCellRxBytes;
    /**
     * Milliseconds since boot from SystemClock.elapsedRealtime, which keeps counting in deep sleep
     * and ignores wall-clock changes, so endTime minus startTime is a true elapsed time.
     */
    public Long startTime;
    /**
     * End readings set by takeEndSnapshot; they stay null until it runs.
     */
    public Long endWifiTxBytes;
    public Long endWifiRxBytes;
    public Long endCellTxBytes;
    public Long endCellRxBytes;
    public Long endTime;
    public Long startWifiTxDropped;
    public Long startWifiTxPackets;
    public Long startCellTxDropped;
    public Long startCellTxPackets;
    public Long startWifiRxDropped;
    public Long startWifiRxPackets;
    public Long startCellRxDropped;
    public Long startCellRxPackets;
    public Long endWifiTxDropped;
    public Long endWifiTxPackets;
    public Long endCellTxDropped;
    public Long endCellTxPackets;
    public Long endWifiRxDropped;
    public Long endWifiRxPackets;
    public Long endCellRxDropped;
    public Long endCellRxPackets;

    /**
     * Chosen once per instance: Android 7.0 (API 24) and later use TrafficCounterApi24, and older
     * releases use TrafficCounterLegacy. Both snapshots read through the same implementation, so
     * each delta compares like with like.
     */
    public final TrafficCounter counter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
            new TrafficCounterApi24() :
            new TrafficCounterLegacy();

    public enum NetworkType {CELL, WIFI}

    public enum Direction {TX, RX}

    public enum DataCounter {BYTES, PACKETS, DROPPED}

    /**
     * Single entry point for every reading, so swapping the counter implementation changes all
     * fields at once.
     */
    public final Long readCounter(NetworkType networkType, Direction direction, DataCounter dataCounter) {
        return counter.read(networkType, direction, dataCounter);
    }

    /**
     * Reads the byte counters, stamps startTime, then reads drops and packets. The time stamp
     * therefore trails the byte readings and slightly precedes the packet readings.
     */
    public void takeStartSnapshot() {
        startWifiTxBytes = readCounter(NetworkType.WIFI, Direction.TX, DataCounter.BYTES);
        startWifiRxBytes = readCounter(NetworkType.WIFI, Direction.RX, DataCounter.BYTES);
        startCellTxBytes = readCounter(NetworkType.CELL, Direction.TX, DataCounter.BYTES);
        startCellRxBytes = readCounter(NetworkType.CELL, Direction.RX, DataCounter.BYTES);
        startTime = SystemClock.elapsedRealtime();
        startWifiTxDropped = readCounter(NetworkType.WIFI, Direction.TX, DataCounter.DROPPED);
        startWifiTxPackets = readCounter(NetworkType.WIFI, Direction.TX, DataCounter.PACKETS);
        startCellTxDropped = readCounter(NetworkType.CELL, Direction.TX, DataCounter.DROPPED);
        startCellTxPackets = readCounter(NetworkType.CELL, Direction.TX, DataCounter.PACKETS);
        startWifiRxDropped = readCounter(NetworkType.WIFI, Direction.RX, DataCounter.DROPPED);
        startWifiRxPackets = readCounter(NetworkType.WIFI, Direction.RX, DataCounter.PACKETS);
        startCellRxDropped = readCounter(NetworkType.CELL, Direction.RX, DataCounter.DROPPED);
        startCellRxPackets = readCounter(NetworkType.CELL, Direction.RX, DataCounter.PACKETS);
    }

    /**
     * Deltas exist only after both snapshots have run. The reads follow the same order as in the
     * start snapshot, so each start and end pair sits at a similar offset from its time stamp.
     */
    public void takeEndSnapshot() {
        endWifiTxBytes = readCounter(NetworkType.WIFI, Direction.TX, DataCounter.BYTES);
        endWifiRxBytes = readCounter(NetworkType.WIFI, Direction.RX, DataCounter.BYTES);
        endCellTxBytes = readCounter(NetworkType.CELL, Direction.TX, DataCounter.BYTES);
        endCellRxBytes = readCounter(NetworkType.CELL, Direction.RX, DataCounter.BYTES);
        endTime = SystemClock.elapsedRealtime();
        endWifiTxDropped = readCounter(NetworkType.WIFI, Direction.TX, DataCounter.DROPPED);
        endWifiTxPackets = readCounter(NetworkType.WIFI, Direction.TX, DataCounter.PACKETS);
        endCellTxDropped = readCounter(NetworkType.CELL, Direction.TX, DataCounter.DROPPED);
        endCellTxPackets = readCounter(NetworkType.CELL, Direction.TX, DataCounter.PACKETS);
        endWifiRxDropped = readCounter(NetworkType.WIFI, Direction.RX, DataCounter.DROPPED);
        endWifiRxPackets = readCounter(NetworkType.WIFI, Direction.RX, DataCounter.PACKETS);
        endCellRxDropped = readCounter(NetworkType.CELL, Direction.RX, DataCounter.DROPPED);
        endCellRxPackets = readCounter(NetworkType.CELL, Direction.RX, DataCounter.PACKETS);
    }

    /**
     * Data usage never raises a schedule event.
     */
    @Override
    public ScheduleEvent getEvent() {
        return ScheduleEvent.EMPTY;
    }

    /**
     * Fills the caller's ContentValues in place and returns it. Example: a start Wi-Fi send count
     * of 1000 bytes and an end count of 1500 give DT_DELTA_TX_BYTES_WIFI 500 and
     * DT_TOT_TX_BYTES_WIFI 1000.
     */
    @Override
    public ContentValues toContentValues(ContentValues values) {
        for (DataUsageKey key : DataUsageKey.values()) {
            String name = key.name();
            Long value = null;
            switch (key) {
                case DT_DELTA_TX_BYTES_WIFI:
                    value = subtract(endWifiTxBytes, startWifiTxBytes);
                    break;
                case DT_DELTA_RX_BYTES_WIFI:
                    value = subtract(endWifiRxBytes, startWifiRxBytes);
                    break;
                case DT_DELTA_TX_BYTES_CELL:
                    value = subtract(endCellTxBytes, startCellTxBytes);
                    break;
                case DT_DELTA_RX_BYTES_CELL:
                    value = subtract(endCellRxBytes, startCellRxBytes);
                    break;
                // TOT values report the counter at the start snapshot, not at the end, so they
                // give the totals before the window.
                case DT_TOT_TX_BYTES_WIFI:
                    value = startWifiTxBytes;
                    break;
                case DT_TOT_RX_BYTES_WIFI:
                    value = startWifiRxBytes;
                    break;
                case DT_TOT_TX_BYTES_CELL:
                    value = startCellTxBytes;
                    break;
                case DT_TOT_RX_BYTES_CELL:
                    value = startCellRxBytes;
                    break;
                // Elapsed milliseconds between the snapshots; for example, startTime 10000 and
                // endTime 15100 give 5100.
                case DT_DELTA_INTERVAL:
                    value = subtract(endTime, startTime);
                    break;


                case DT_DELTA_TX_DROPS_WIFI:
                    value = subtract(endWifiTxDropped, startWifiTxDropped);
                    break;
                case DT_DELTA_TX_PACKETS_WIFI:
                    value = subtract(endWifiTxPackets, startWifiTxPackets);
                    break;
                case DT_DELTA_TX_DROPS_CELL:
                    value = subtract(endCellTxDropped, startCellTxDropped);
                    break;
                case DT_DELTA_TX_PACKETS_CELL:
                    value = subtract(endCellTxPackets, startCellTxPackets);
                    break;
                case DT_DELTA_RX_DROPS_WIFI:
                    value = subtract(endWifiRxDropped, startWifiRxDropped);
                    break;
                case DT_DELTA_RX_PACKETS_WIFI:
                    value = subtract(endWifiRxPackets, startWifiRxPackets);
                    break;
                case DT_DELTA_RX_DROPS_CELL:
                    value = subtract(endCellRxDropped, startCellRxDropped);
                    break;
                case DT_DELTA_RX_PACKETS_CELL:
                    value = subtract(endCellRxPackets, startCellRxPackets);
                    break;


                case DT_TOT_TX_DROPS_WIFI:
                    value = startWifiTxDropped;
                    break;
                case DT_TOT_TX_PACKETS_WIFI:
                    value = startWifiTxPackets;
                    break;
                case DT_TOT_TX_DROPS_CELL:
                    value = startCellTxDropped;
                    break;
                case DT_TOT_TX_PACKETS_CELL:
                    value = startCellTxPackets;
                    break;
                case DT_TOT_RX_DROPS_WIFI:
                    value = startWifiRxDropped;
                    break;
                case DT_TOT_RX_PACKETS_WIFI:
                    value = startWifiRxPackets;
                    break;
                case DT_TOT_RX_DROPS_CELL:
                    value = startCellRxDropped;
                    break;
                case DT_TOT_RX_PACKETS_CELL:
                    value = startCellRxPackets;
                    break;
            }
            // Every key is written, including those whose value is null; how a null is stored
            // depends on putValue.
            CommonHelpers.putValue(values, name, value);
        }
        return values;
    }

    /**
     * Returns aLong minus bLong, or null if either is null. A snapshot read before takeEndSnapshot
     * therefore yields null deltas instead of throwing on unboxing. A counter that reads lower at
     * the end than at the start gives a negative result.
     */
    public final Long subtract(Long aLong, Long bLong) {
        if (aLong != null && bLong != null) {
            return aLong - bLong;
        }
        return null;
    }
}

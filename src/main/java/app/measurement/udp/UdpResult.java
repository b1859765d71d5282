package app.measurement.udp;

import android.content.ContentValues;

import app.core.helpers.CommonHelpers;
import app.measurement.api.DataRecord;
import app.measurement.tests.TestConfig;
import app.monitor.FieldKey;
import app.schedule.Scheduler.ScheduleEvent;
import app.speedtest.result.SpeedResult;

import org.json.JSONArray;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Result of one UDP round-trip test: packets sent, echoes received (duplicates apart when the
 * test accounts for them) and the round trip of each echo in milliseconds, in arrival order.
 */
public class UdpResult implements DataRecord {
    public final TestConfig config;
    public int sent;
    public int received;
    public int duplicates;
    public final List<Float> roundTrips = new CopyOnWriteArrayList<>();

    public UdpResult(TestConfig config) {
        this.config = config;
    }

    /**
     * Share of the sent packets whose echo never came; -1 when nothing was sent.
     */
    public float getLoss() {
        return sent == 0 ? -1 : Math.max(0, sent - received) / (float) sent;
    }

    public float getMean() {
        if (roundTrips.isEmpty()) {
            return -1;
        }
        float sum = 0;
        for (float value : roundTrips) {
            sum += value;
        }
        return sum / roundTrips.size();
    }

    /**
     * Mean difference between consecutive round trips; -1 with fewer than two.
     */
    public float getJitter() {
        if (roundTrips.size() < 2) {
            return -1;
        }
        float sum = 0;
        for (int i = 1; i < roundTrips.size(); i++) {
            sum += Math.abs(roundTrips.get(i) - roundTrips.get(i - 1));
        }
        return sum / (roundTrips.size() - 1);
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        for (UdpField field : UdpField.values()) {
            Object value;
            switch (field) {
                case UDP_NAME:
                    value = config.name;
                    break;
                case UDP_HOST:
                    value = config.host;
                    break;
                case UDP_PORT:
                    value = config.port;
                    break;
                case UDP_PACKET_SIZE:
                    value = config.packetSize;
                    break;
                case UDP_BITRATE:
                    value = config.bitrate;
                    break;
                case UDP_SENT:
                    value = sent;
                    break;
                case UDP_RECEIVED:
                    value = received;
                    break;
                case UDP_DUPLICATES:
                    value = duplicates;
                    break;
                case UDP_LOSS:
                    value = getLoss();
                    break;
                case UDP_RTT_MEAN:
                    value = getMean();
                    break;
                case UDP_RTT_MEDIAN:
                    value = roundTrips.isEmpty() ? -1 : SpeedResult.median(roundTrips);
                    break;
                case UDP_RTT_MIN:
                    value = roundTrips.isEmpty() ? -1 : Collections.min(roundTrips);
                    break;
                case UDP_RTT_MAX:
                    value = roundTrips.isEmpty() ? -1 : Collections.max(roundTrips);
                    break;
                case UDP_JITTER:
                    value = getJitter();
                    break;
                default:
                    value = SpeedResult.toJsonString(roundTrips);
                    break;
            }
            CommonHelpers.putValue(values, field.name(), value);
        }
        return values;
    }

    @Override
    public ScheduleEvent getEvent() {
        return ScheduleEvent.EMPTY;
    }

    public enum UdpField implements FieldKey {
        UDP_NAME(String.class),
        UDP_HOST(String.class),
        UDP_PORT(Integer.class),
        UDP_PACKET_SIZE(Integer.class),
        UDP_BITRATE(Integer.class),
        UDP_SENT(Integer.class),
        UDP_RECEIVED(Integer.class),
        UDP_DUPLICATES(Integer.class),
        UDP_LOSS(Float.class),
        UDP_RTT_MEAN(Float.class),
        UDP_RTT_MEDIAN(Float.class),
        UDP_RTT_MIN(Float.class),
        UDP_RTT_MAX(Float.class),
        UDP_JITTER(Float.class),
        UDP_RTT_FULL(JSONArray.class);

        public final Class valueType;

        UdpField(Class valueType) {
            this.valueType = valueType;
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
            return 3044000;
        }
    }
}

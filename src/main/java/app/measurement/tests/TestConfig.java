package app.measurement.tests;

import org.json.JSONObject;

/**
 * One UDP test of the remote config's udp section: the UDP echo server (host, port), the number
 * and size of the packets, the bitrate they are sent at (kbit/s) and the time (ms) left for the
 * last echoes, plus the section's three flags.
 */
public class TestConfig {
    /**
     * Bytes of the IPv4 and UDP headers that go with every packet.
     */
    public static final int HEADER_SIZE = 28;

    public final String name;
    public final String host;
    public final int port;
    public final int packetCount;
    public final int packetSize;
    public final int bitrate;
    public final int timeout;
    public final boolean useHeaderSize;
    public final boolean accountForDuplication;
    public final boolean useScheduler;

    public TestConfig(JSONObject json, boolean useHeaderSize, boolean accountForDuplication, boolean useScheduler) {
        name = json.optString("name");
        host = json.optString("host");
        port = json.optInt("port");
        packetCount = json.optInt("packet_count", 100);
        packetSize = Math.max(json.optInt("packet_size", 100), 4);
        bitrate = Math.max(json.optInt("bitrate", 64), 1);
        timeout = json.optInt("timeout", 2000);
        this.useHeaderSize = useHeaderSize;
        this.accountForDuplication = accountForDuplication;
        this.useScheduler = useScheduler;
    }

    /**
     * Microseconds between two packets at the bitrate: 100 bytes at 64 kbit/s give 12500, with
     * the headers counted 16000.
     */
    public long getIntervalMicros() {
        return (useHeaderSize ? packetSize + HEADER_SIZE : packetSize) * 8000L / bitrate;
    }

    /**
     * The whole test's limit in milliseconds: the time the packets take to send plus timeout.
     */
    public long getTestTimeout() {
        return packetCount * getIntervalMicros() / 1000 + timeout;
    }
}

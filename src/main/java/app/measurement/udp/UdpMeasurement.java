package app.measurement.udp;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.DataRecord;
import app.measurement.tests.TestConfig;
import app.remoteconfig.ConfigManager;
import app.threads.MeasurementExecutor;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A UDP round-trip test against a UDP echo: packets of the test's size, each starting with its
 * 4-byte sequence number, go out at the test's bitrate; the echo sends each back unchanged and
 * the round trip of every echo is kept. A test from the udp section is picked at random.
 */
public class UdpMeasurement extends ListenerRegistry implements CollectorMarker {
    public TestConfig config;
    public UdpResult result;

    @Override
    public MeasurementType getType() {
        return MeasurementType.UDP;
    }

    /**
     * The result exists when this returns; the test runs on a measurement thread and the
     * listeners are told when it ends.
     */
    @Override
    public void start(MeasurementInstruction instruction) {
        config = ConfigManager.getInstance().pickRandomTest();
        result = new UdpResult(config);
        MeasurementExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                runTest();
                notifyListeners();
            }
        });
    }

    @Override
    public int getInterval() {
        return (int) (config != null ? config : ConfigManager.getInstance().pickRandomTest()).getTestTimeout();
    }

    @Override
    public DataRecord getResult() {
        return result;
    }

    public final void runTest() {
        if (config.host.isEmpty()) {
            return;
        }
        final long[] sendTimes = new long[config.packetCount];
        final boolean[] echoed = new boolean[config.packetCount];
        final long deadline = System.nanoTime() / 1000000 + config.getTestTimeout();
        try (final DatagramSocket socket = new DatagramSocket()) {
            socket.connect(new InetSocketAddress(config.host, config.port));
            socket.setSoTimeout(100);
            final AtomicInteger next = new AtomicInteger();
            Runnable sender = new Runnable() {
                @Override
                public void run() {
                    int sequence = next.getAndIncrement();
                    if (sequence >= config.packetCount) {
                        return;
                    }
                    byte[] payload = new byte[config.packetSize];
                    ByteBuffer.wrap(payload).putInt(sequence);
                    sendTimes[sequence] = System.nanoTime();
                    try {
                        socket.send(new DatagramPacket(payload, payload.length));
                        result.sent++;
                    } catch (IOException e) {
                        // a packet that could not leave counts as neither sent nor lost
                    }
                }
            };
            ScheduledExecutorService scheduler = null;
            if (config.useScheduler) {
                scheduler = Executors.newSingleThreadScheduledExecutor();
                scheduler.scheduleAtFixedRate(sender, 0, config.getIntervalMicros(), TimeUnit.MICROSECONDS);
            } else {
                Thread sending = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (next.get() < config.packetCount) {
                            sender.run();
                            try {
                                TimeUnit.MICROSECONDS.sleep(config.getIntervalMicros());
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                }, "UDP-SENDER");
                sending.start();
            }
            byte[] buffer = new byte[Math.max(config.packetSize, 4)];
            while (System.nanoTime() / 1000000 < deadline && result.received < config.packetCount) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                } catch (IOException e) {
                    break;
                }
                long arrival = System.nanoTime();
                int sequence = packet.getLength() < 4 ? -1 : ByteBuffer.wrap(buffer).getInt();
                if (sequence < 0 || sequence >= config.packetCount || sendTimes[sequence] == 0) {
                    continue;
                }
                // A second echo of a packet is a duplicate when the test accounts for them;
                // otherwise it counts as received again.
                if (echoed[sequence]) {
                    result.duplicates++;
                    if (config.accountForDuplication) {
                        continue;
                    }
                }
                echoed[sequence] = true;
                result.received++;
                result.roundTrips.add((arrival - sendTimes[sequence]) / 1000000f);
            }
            next.set(config.packetCount);
            if (scheduler != null) {
                scheduler.shutdownNow();
            }
        } catch (IOException | IllegalArgumentException e) {
            // a host that can't be resolved or reached leaves the counts where they are
        }
    }
}

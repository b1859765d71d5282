package app.speedtest.result;

import app.measurement.ListenerRegistry;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.Measurement;
import app.monitor.Provider;
import app.network.NetworkInfoProvider;
import app.remoteconfig.ConfigManager;
import app.remoteconfig.ConfigStore;
import app.remoteconfig.ServerEndpoint;
import app.sdk.RaltaTiaSdk;
import app.speedtest.result.SpeedResult.LatencyEntry;
import app.speedtest.result.SpeedResult.MeasureKind;
import app.threads.MeasurementExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The speed-test engine: latency to the configured servers (up to five), then download and upload
 * over HTTP against the server with the lowest median latency. Every state goes to the listener,
 * JUST_COMPLETED last, and then the completion listeners run.
 * <p>
 * Each server entry of the speedtest section's "servers" array ({"name", "endpoint"}) names a base
 * URL that answers plain HTTP:
 * GET {endpoint}/latency (a quick 200, any body read to its end; one request per latency sample),
 * GET {endpoint}/download (a body streamed for as long as it is read),
 * POST {endpoint}/upload (a chunked body, read and counted; 200 when it ends).
 * The speedtest section's test_config gives latency_requests (10 per server), latency_timeout
 * (2000 ms), download_threads (4), download_duration (8000 ms), upload_threads (4) and
 * upload_duration (8000 ms).
 */
public class Pipeline extends ListenerRegistry implements Measurement {
    /**
     * Set when a manual test is asked for while another test runs: a run that is not manual ends
     * early. The manual run clears it when it completes.
     */
    public static volatile boolean manualRequested;
    /**
     * Set by the UI when it goes back to its start state: the running test ends early. Each run
     * clears it when it starts.
     */
    public static volatile boolean stopped;
    /**
     * Set by the UI when the test is started from the menu.
     */
    public static volatile boolean startFromMenu;

    public static final int SAMPLE_INTERVAL_MS = 100;
    public static final int BUFFER_SIZE = 64 * 1024;

    public StateListener sessionHandler;
    public NetworkInfoProvider networkInfo;
    public ConfigStore settings;
    public SpeedResult result;
    public boolean manual;

    public Pipeline() {
        this(null, null, null);
    }

    public Pipeline(StateListener sessionHandler, NetworkInfoProvider networkInfo, ConfigStore settings) {
        this.sessionHandler = sessionHandler;
        this.networkInfo = networkInfo;
        this.settings = settings;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.SPEED;
    }

    /**
     * The result exists when this returns; the test itself runs on a measurement thread.
     */
    @Override
    public void start(MeasurementInstruction instruction) {
        if (networkInfo == null) {
            networkInfo = new NetworkInfoProvider(RaltaTiaSdk.appContext, Provider.INSTANCE);
        }
        manual = "manual".equals(instruction.name);
        stopped = false;
        result = new SpeedResult(networkInfo.getConnectionType(), networkInfo.getNetworkType());
        result.latencyEntries = new ArrayList<>();
        // Upload speeds come from the bytes written into the connections.
        result.trafficType = SpeedResult.TrafficType.SENT_TO_BUFFER_OR_REC_FROM_BUFFER;
        MeasurementExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                runTest();
            }
        });
    }

    /**
     * The time the transfers take, in milliseconds.
     */
    @Override
    public int getInterval() {
        JSONObject config = getTestConfig();
        return config.optInt("download_duration", 8000) + config.optInt("upload_duration", 8000);
    }

    public final JSONObject getTestConfig() {
        return (settings != null ? settings : ConfigManager.getInstance().configStore).speedtestConfig.getObject("test_config");
    }

    public final void runTest() {
        report(TestState.NOT_STARTED, false);
        JSONObject config = getTestConfig();
        report(TestState.PRE_TEST_RUNNING, false);
        JSONArray servers = (settings != null ? settings : ConfigManager.getInstance().configStore).speedtestConfig.getArray("servers");
        for (int i = 0; i < servers.length() && i < 5; i++) {
            LatencyEntry entry = new LatencyEntry(new ServerEndpoint(servers.optJSONObject(i)));
            try {
                entry.url = new URL(entry.hostInfo.endpoint).getHost();
                entry.name = InetAddress.getByName(entry.url).getHostAddress();
            } catch (IOException e) {
                // an endpoint that is no URL or whose host is unknown gets failed samples below
            }
            result.latencyEntries.add(entry);
        }

        int requests = config.optInt("latency_requests", 10);
        int timeout = config.optInt("latency_timeout", 2000);
        int failed = 0;
        for (LatencyEntry entry : result.latencyEntries) {
            for (int i = 0; i < requests && !aborted(); i++) {
                float latency = measureLatency(entry.hostInfo.endpoint, timeout);
                if (latency <= 0) {
                    failed++;
                }
                entry.samples.add(latency);
            }
        }
        result.recordMaxThreads(failed, MeasureKind.LATENCY);
        result.ready = true;
        LatencyEntry server = getFastestServer();
        report(TestState.PING_RUNNING, server == null);

        report(TestState.DL_PREPARING, server == null);
        if (server != null && !aborted()) {
            result.downloadHost = server.url;
            result.downloadIp = server.name;
            result.sampleCount = config.optInt("download_threads", 4);
            transfer(server.hostInfo.endpoint, false, result.sampleCount, config.optInt("download_duration", 8000), timeout);
        }
        report(TestState.UL_PREPARING, server == null);
        if (server != null && !aborted()) {
            result.uploadHost = server.url;
            result.uploadIp = server.name;
            result.maxSamples = config.optInt("upload_threads", 4);
            transfer(server.hostInfo.endpoint, true, result.maxSamples, config.optInt("upload_duration", 8000), timeout);
        }

        report(TestState.JUST_COMPLETED, false);
        if (manual) {
            manualRequested = false;
        }
        notifyListeners();
    }

    public final boolean aborted() {
        return stopped || (manualRequested && !manual);
    }

    /**
     * state.flag tells that the phase failed. It is set on every report, so it never sticks from
     * an earlier one.
     */
    public final void report(TestState state, boolean failed) {
        state.flag = failed;
        if (sessionHandler != null) {
            sessionHandler.onStateChanged(result, state);
        }
    }

    /**
     * The entry with the lowest positive median latency, or null when no server answered.
     */
    public final LatencyEntry getFastestServer() {
        LatencyEntry fastest = null;
        float best = Float.MAX_VALUE;
        for (LatencyEntry entry : result.latencyEntries) {
            float median = SpeedResult.median(entry.samples);
            if (median > 0 && median < best) {
                best = median;
                fastest = entry;
            }
        }
        return fastest;
    }

    /**
     * One request's round trip in milliseconds, or -1 when it fails.
     */
    public static float measureLatency(String endpoint, int timeout) {
        HttpURLConnection connection = null;
        try {
            long start = System.nanoTime();
            connection = open(endpoint + "/latency", timeout);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            InputStream in = connection.getInputStream();
            while (in.read(new byte[256]) != -1) {
                // the body is read to its end
            }
            in.close();
            return (System.nanoTime() - start) / 1000000f;
        } catch (IOException e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static HttpURLConnection open(String url, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setUseCaches(false);
        return connection;
    }

    /**
     * Moves data with the given number of connections for durationMs, sampling the bytes moved so
     * far every SAMPLE_INTERVAL_MS. Download samples go to the upload* recorders and upload samples
     * to the buffer recorders, as SpeedResult's columns read them. The last running state is
     * flagged when no byte moved.
     */
    public final void transfer(final String endpoint, final boolean upload, int threads, int durationMs, final int timeout) {
        final AtomicLong bytes = new AtomicLong();
        final AtomicLong firstByte = new AtomicLong(-1);
        final AtomicInteger failures = new AtomicInteger();
        final AtomicBoolean done = new AtomicBoolean();
        final long start = now();
        final byte[] payload = new byte[BUFFER_SIZE];
        new Random().nextBytes(payload);
        List<Thread> workers = new ArrayList<>();
        for (int i = 0; i < threads; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        if (upload) {
                            connection = open(endpoint + "/upload", timeout);
                            connection.setDoOutput(true);
                            connection.setRequestMethod("POST");
                            connection.setChunkedStreamingMode(BUFFER_SIZE);
                            OutputStream out = connection.getOutputStream();
                            while (!done.get()) {
                                out.write(payload);
                                bytes.addAndGet(payload.length);
                                firstByte.compareAndSet(-1, now() - start);
                            }
                            out.close();
                            connection.getResponseCode();
                        } else {
                            connection = open(endpoint + "/download", timeout);
                            InputStream in = connection.getInputStream();
                            byte[] buffer = new byte[BUFFER_SIZE];
                            int read;
                            while (!done.get() && (read = in.read(buffer)) != -1) {
                                bytes.addAndGet(read);
                                firstByte.compareAndSet(-1, now() - start);
                            }
                            in.close();
                        }
                    } catch (IOException e) {
                        failures.incrementAndGet();
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            }, upload ? "SPEED-UPLOAD" : "SPEED-DOWNLOAD");
            worker.start();
            workers.add(worker);
        }
        TestState running = upload ? TestState.UL_RUNNING : TestState.DL_RUNNING;
        report(upload ? TestState.UL_STARTED : TestState.DL_STARTED, false);
        while (now() - start < durationMs && !aborted()) {
            try {
                Thread.sleep(SAMPLE_INTERVAL_MS);
            } catch (InterruptedException e) {
                break;
            }
            record(upload, bytes.get(), now() - start);
            report(running, false);
        }
        done.set(true);
        for (Thread worker : workers) {
            try {
                worker.join(timeout);
            } catch (InterruptedException e) {
                break;
            }
        }
        // the last sample holds every byte moved, including those after the loop ended
        record(upload, bytes.get(), now() - start);
        if (upload) {
            result.pingTime = firstByte.get();
        } else {
            result.downloadSize = firstByte.get();
        }
        result.recordMaxThreads(failures.get(), upload ? MeasureKind.UPLOAD : MeasureKind.DOWNLOAD);
        report(running, bytes.get() == 0);
    }

    public final void record(boolean upload, long bytes, long elapsed) {
        if (upload) {
            result.recordBufferBytes(bytes);
            result.recordBufferTime(elapsed);
        } else {
            result.recordUploadBytes(bytes);
            result.recordUploadTime(elapsed);
        }
    }

    public static long now() {
        return System.nanoTime() / 1000000;
    }
}

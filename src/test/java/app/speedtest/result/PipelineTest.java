package app.speedtest.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.monitor.Provider;
import app.network.NetworkInfoProvider;
import app.remoteconfig.ConfigStore;
import app.remoteconfig.JsonConfig;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PipelineTest {

    @Test
    public void serverThatDoesNotAnswerFlagsTheFailedPhases() throws Exception {
        StubServer gone = StubServer.start(0);
        gone.stop();
        ConfigStore settings = new ConfigStore();
        settings.speedtestConfig = new JsonConfig(new JSONObject("{\"servers\": [{\"name\": \"gone\", \"endpoint\": \""
                + gone.url() + "/speed\"}], \"test_config\": {\"latency_requests\": 2}}"));
        final Map<TestState, Boolean> flags = new EnumMap<>(TestState.class);
        final CountDownLatch completed = new CountDownLatch(1);
        Pipeline pipeline = new Pipeline(new StateListener() {
            @Override
            public void onStateChanged(SpeedResult result, TestState state) {
                flags.put(state, state.flag);
                if (state == TestState.JUST_COMPLETED) {
                    completed.countDown();
                }
            }
        }, new NetworkInfoProvider(RuntimeEnvironment.getApplication(), Provider.INSTANCE), settings);
        pipeline.start(new MeasurementInstruction("manual", MeasurementType.SPEED, false));
        assertTrue(completed.await(10, TimeUnit.SECONDS));

        assertTrue(flags.get(TestState.PING_RUNNING) && flags.get(TestState.DL_PREPARING) && flags.get(TestState.UL_PREPARING));
        assertEquals(Arrays.asList(-1f, -1f), pipeline.result.latencyEntries.get(0).samples);
        assertEquals(-1, pipeline.result.getUploadSpeedRaw());
        assertEquals(Integer.valueOf(-1), pipeline.result.toContentValues(new ContentValues()).getAsInteger("SP_HTTP_LAT_0_MIN"));
    }

    @Test
    public void speedMathsOnKnownSamples() {
        // trimmed mean drops 10 % at each end: 2..9 remain
        assertEquals(5.5f, SpeedResult.percentileSpeed(Arrays.asList(10f, 1f, 9f, 2f, 8f, 3f, 7f, 4f, 6f, 5f), 10), 0);
        assertEquals(2f, SpeedResult.median(Arrays.asList(3f, 1f, 2f)), 0);
        assertEquals(2.5f, SpeedResult.median(Arrays.asList(4f, 1f, 3f, 2f)), 0);

        // cumulative download samples 100, 300, 400 bytes at 10, 20, 40 ms: 10, 20, 5 bytes/ms per interval
        SpeedResult result = new SpeedResult(1, 0);
        for (long[] sample : new long[][] {{100, 10}, {300, 20}, {400, 40}}) {
            result.recordUploadBytes(sample[0]);
            result.recordUploadTime(sample[1]);
        }
        assertEquals(Math.round(35f / 3 * 8), result.getOsUploadSpeed());
        assertEquals(80, result.getUploadSpeedRaw());

        SpeedResult.LatencyEntry latency = new SpeedResult.LatencyEntry(null);
        latency.samples.addAll(Arrays.asList(1.6f, -1f, 1.6f, 2.4f));
        assertEquals(5.6f / 3, latency.getAverageValue(), 1e-6);
        assertEquals(1.6f, SpeedResult.median(latency.samples), 0);
    }
}

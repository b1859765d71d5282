package app.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import app.core.helpers.DeviceInfo;
import app.device.status.LocationProvider2;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.monitor.StreamUtils;
import app.monitor.Utils;
import app.remoteconfig.ConfigManager;
import app.remoteconfig.ConfigUpdater;
import app.sdk.PassedKeyCheck;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.StubServer;
import stubs.UploadSink;
import stubs.VideoEndpoints;

/**
 * Video tests on the player stand-in, and the UDP test that follows them, against the stand-in server, behind the
 * key check; each run's rows are read from what it uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTestTest {
    StubServer server;
    volatile boolean pumping = true;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        Context context = PassedKeyCheck.store(server.url());
        DeviceInfo.InstanceHolder.instance.setRunSpeed(2); // data collection on
        try (InputStream in = new URL(server.url() + "/config/back").openStream()) {
            Utils.writeFile(context, "default_config.json", StreamUtils.readFully(in)); // as a download stores it
        }
        ConfigUpdater.SingletonHolder.instance.saveDownloadTime();
        ConfigManager.getInstance().loadDefaultConfig();
        UploadSink.RECEIVED.clear();
        VideoDatabase.instance = null;
        VideoDatabase.database = null;
        // the player and the test's timers run on SystemClock, which Robolectric moves only when told
        Thread pump = new Thread(() -> {
            while (pumping) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        pump.setDaemon(true);
        pump.start();
    }

    @After
    public void tearDown() {
        pumping = false;
        server.stop();
    }

    /** Runs the type as a routine does and gives the first uploaded row of each upload type. */
    Map<String, JSONObject> run(MeasurementType type, String name) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        type.addListener(done::countDown);
        new MeasurementLauncher().start(new MeasurementInstruction(name, type, true));
        Location location = new Location("gps");
        location.setLatitude(51.5);
        LocationProvider2.LocationHolder.instance.onLocationChanged(location); // a fix during the test
        assertTrue(done.await(30, TimeUnit.SECONDS));
        Map<String, JSONObject> rows = new HashMap<>();
        for (UploadSink.Upload upload : UploadSink.RECEIVED) {
            rows.put(upload.type(), new JSONObject(upload.json()).getJSONArray("reports").getJSONObject(0));
        }
        return rows;
    }

    @Test
    public void youtubePlaysTheHdStreamOfItsInfoPageAndStoresFiguresFromTheTransfer() throws Exception {
        JSONObject row = run(MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST, "video").get("video");
        assertEquals(server.url() + "/video/yt1.mp4?quality=hd720", row.getString("VT_RESOURCE_USED"));
        assertEquals(VideoEndpoints.DURATION_MS, row.getLong("VT_RESOURCE_DURATION"));
        assertEquals(VideoEndpoints.SIZE * 8000L / VideoEndpoints.DURATION_MS, row.getLong("VT_BITRATE"));
        assertEquals(1000, row.getLong("VT_REQUESTED_VIDEO_LENGTH"));
        assertTrue(row.getLong("VT_TEST_DURATION") >= 1000);
        assertEquals(0, row.getInt("VT_TIMEOUT_REASON"));
        assertEquals("video 51.5 YOUTUBE", row.getString("name") + " " + row.get("LOC_LATITUDE") + " "
                + row.getString("VT_PLATFORM_TESTED"));
    }

    @Test
    public void facebookPlaysTheHdSourceOfItsPage() throws Exception {
        JSONObject row = run(MeasurementType.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST, "video").get("video");
        assertEquals(server.url() + "/video/fb1.mp4?quality=hd", row.getString("VT_RESOURCE_USED"));
        assertEquals(VideoEndpoints.DURATION_MS, row.getLong("VT_RESOURCE_DURATION"));
    }

    @Test
    public void routineSpeedTestIsFollowedByTheWeightedVideoTestWithItsUrlThenUdpAgainstTheEcho() throws Exception {
        Map<String, JSONObject> rows = run(MeasurementType.CORE_X_SPEED, "speeds_oneshot");
        assertEquals(Arrays.asList("speed", "video", "udp"), UploadSink.RECEIVED.stream().map(UploadSink.Upload::type).toList());
        assertEquals("speeds_oneshot", rows.get("speed").getString("name"));
        JSONObject video = rows.get("video");
        assertEquals("video_oneshot VENDOR " + server.url() + "/video/v1.mp4", video.getString("name") + " "
                + video.getString("VT_PLATFORM_TESTED") + " " + video.getString("VT_RESOURCE_USED"));
        assertEquals(VideoEndpoints.SIZE * 8000L / VideoEndpoints.DURATION_MS, video.getLong("VT_BITRATE"));
        JSONObject udp = rows.get("udp");
        assertEquals("udp_after_video 20 20 0", udp.getString("name") + " " + udp.getInt("UDP_SENT") + " "
                + udp.getInt("UDP_RECEIVED") + " " + udp.getInt("UDP_LOSS"));
        assertTrue(udp.getDouble("UDP_RTT_MIN") > 0 && udp.getDouble("UDP_RTT_MAX") >= udp.getDouble("UDP_RTT_MEAN"));
    }
}

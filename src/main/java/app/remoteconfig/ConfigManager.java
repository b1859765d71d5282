package app.remoteconfig;

import android.text.TextUtils;

import app.sdk.RaltaTiaSdk;
import app.measurement.MeasurementLauncher;
import app.measurement.tests.EmptyTestConfig;
import app.measurement.tests.TestConfig;
import app.monitor.AppPrefs;
import app.monitor.StreamUtils;
import app.monitor.Utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder of the remote config. The constructor applies any stored default config, so
 * the singleton is populated on first access.
 */
public class ConfigManager {

    public final RemoteConfigStore remoteConfig = new RemoteConfigStore();
    public ConfigStore configStore = new ConfigStore();

    /**
     * Maps ExoPlayer test types to the label of the video test they run; unlisted types use
     * weighted selection.
     */
    public static Map<MeasurementLauncher.MeasurementType, String> exoPlayerLabels = new HashMap<>();

    static {
        exoPlayerLabels.put(MeasurementLauncher.MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST, "ExoPlayer-youtube");
        exoPlayerLabels.put(MeasurementLauncher.MeasurementType.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST, "ExoPlayer-raltatia");
        exoPlayerLabels.put(MeasurementLauncher.MeasurementType.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST, "ExoPlayer-facebook");
        exoPlayerLabels.put(MeasurementLauncher.MeasurementType.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST, "ExoPlayer-netflix");
    }

    private ConfigManager() {
        loadDefaultConfig();
    }

    public static ConfigManager getInstance() {
        return SingletonHolder.instance;
    }

    public int randomPercent() {
        return new Random().nextInt(100);
    }

    /**
     * Picks one UDP test uniformly at random. The three flags come from the udp section and are
     * shared by every test. A malformed entry ends the loop, keeping the tests parsed before it.
     */
    public TestConfig pickRandomTest() {
        List<TestConfig> allTests = new ArrayList<>();
        JSONArray tests;
        try {
            tests = remoteConfig.udpConfig.getArray("tests");
            for (int i = 0; i < tests.length(); ++i) {
                allTests.add(new TestConfig(
                        tests.getJSONObject(i),
                        remoteConfig.udpConfig.getBoolean("use_packet_header_size_in_timeout_calculation", false),
                        remoteConfig.udpConfig.getBoolean("account_for_packet_duplication", false),
                        remoteConfig.udpConfig.getBoolean("use_scheduler_to_send_packets", false)));
            }
        } catch (JSONException e) {

        }
        // No usable tests yields an EmptyTestConfig, never null.
        if (allTests.isEmpty()) {
            return new EmptyTestConfig();
        }
        int numberOfTests = allTests.size();
        int testIndex = new Random().nextInt(numberOfTests);
        TestConfig testConfig = allTests.get(testIndex);

        return testConfig;
    }

    /**
     * Each test's type field serves as its selection weight. An index outside the list yields
     * FallbackSpeedTest.
     */
    public SessionInfo pickWeightedTest() {
        List<SessionInfo> speedTests = getTests();
        if (speedTests.isEmpty()) {
            return new FallbackSpeedTest();
        }
        int[] weights = new int[speedTests.size()];
        for (int i = 0; i < speedTests.size(); i++) {
            weights[i] = speedTests.get(i).type;
        }
        int index = Utils.pickWeightedIndex(weights);

        SessionInfo pickedTest;
        try {
            pickedTest = speedTests.get(index);
        } catch (IndexOutOfBoundsException e) {
            pickedTest = new FallbackSpeedTest();
        }
        return pickedTest;
    }

    /**
     * Parses video tests in order; the first entry that is not an object ends parsing, keeping the
     * earlier ones.
     */
    public List<SessionInfo> getTests() {
        List<SessionInfo> tests = new ArrayList<>();
        try {
            JSONArray jsonArray = remoteConfig.videoConfig.getArray("tests");
            for (int i = 0; i < jsonArray.length(); ++i) {
                tests.add(new SessionInfo(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
        }
        return tests;
    }

    /**
     * True with the percentage given by udp_probability_post_speed. E.g. 30 gives true when the
     * draw from 0 to 99 is below 30, 30 times in 100. An absent key means 0, so never; 100 or more
     * means always.
     */
    public boolean shouldUseUdp() {
        int percent = new Random().nextInt(100);
        JSONObject background = remoteConfig.backgroundConfig.json;
        int probability = 0;
        try {
            probability = background.getInt("udp_probability_post_speed");
        } catch (Exception e) {
        }
        return percent < probability;
    }

    /* Reads the locally stored default config and applies it if it holds more than 10 characters */
    public void loadDefaultConfig() {
        String defaultConfig = null;

        // The file is read only once a download time has been stored; otherwise the current config
        // is kept.
        if (RaltaTiaSdk.appContext != null && AppPrefs.DeviceInfoHolder.instance.getConfigDownloadTime() > 0) {
            FileInputStream fis = null;

            try {
                fis = RaltaTiaSdk.appContext.openFileInput("default_config.json");
                defaultConfig = StreamUtils.readFully(fis);
                if (defaultConfig.length() <= 10) {
                    defaultConfig = null;
                }
            } catch (IOException e) {

            } catch (Exception e) {

            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {

                    }
                }
            }
        }

        // configStore is rebuilt only when a config was actually applied.
        if (defaultConfig != null && !defaultConfig.isEmpty()) {
            remoteConfig.updateConfig(defaultConfig);
            configStore = ConfigStore.fromRemoteConfig(remoteConfig);
        }
    }

    /**
     * Types without a label fall back to weighted selection; a label with no matching test yields
     * FallbackSpeedTest.
     */
    public SessionInfo getTestForProvider(MeasurementLauncher.MeasurementType testType) {
        String testLabel = exoPlayerLabels.get(testType);
        if (TextUtils.isEmpty(testLabel)) {
            return pickWeightedTest();
        }

        List<SessionInfo> speedTests = getTests();
        for (SessionInfo speedTest : speedTests) {
            if (speedTest.label.equals(testLabel)) {
                return speedTest;
            }
        }

        return new FallbackSpeedTest();
    }

    /**
     * The instance is created on first access to this class; Java class initialization runs once,
     * even when several threads access it.
     */
    public static final class SingletonHolder {
        public static final ConfigManager instance = new ConfigManager();
    }

    public enum LatencyThreshold {
        MAX_LATENCY_THRESHOLD, UNKNOWN
    }
}

package app.remoteconfig;

import app.core.helpers.CommonHelpers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parsed config and the sections cut from it. After construction every field is
 * non-null, falling back to a JsonConfig over an empty object.
 */
public class RemoteConfigStore implements RemoteConfigApi {

    public JsonConfig config;
    public JsonConfig speedtestConfig;
    public JsonConfig testConfig;
    public JsonConfig backgroundConfig;
    public JsonConfig videoConfig;
    public JsonConfig udpConfig;

    public RemoteConfigStore() {
        resetConfigs();
    }

    /**
     * Any failure, including invalid JSON or a missing "content" object, leaves config empty
     * rather than keeping the previous value.
     */
    public final synchronized void loadConfig(String jConfig) {
        try {
            JSONObject jsonObject = new JSONObject(jConfig);
            config = new JsonConfig(jsonObject.getJSONObject("content"));
        } catch (Exception e) {
            config = new JsonConfig(new JSONObject());
        }
    }

    /**
     * Order matters: the section loaders all read config, so loadConfig must run first. An absent
     * udp section leaves udpConfig empty.
     */
    public final void applyConfig(String jConfig) throws JSONException {
        loadConfig(jConfig);
        loadBackgroundConfig();
        loadSpeedtestConfig();
        loadVideoConfig();
        try {
            udpConfig = new JsonConfig(config.getObject("config").getJSONObject("udp"));
        } catch (Exception e) {
            udpConfig = new JsonConfig(new JSONObject());
        }
    }

    /**
     * Same as applyConfig but never throws; the fields keep whatever the loaders set.
     */
    public void updateConfig(String jConfig) {
        try {
            applyConfig(jConfig);
        } catch (JSONException e) {
        }
    }

    /**
     * testConfig sits inside the speedtest section, so it is reloaded here each time
     * speedtestConfig is replaced.
     */
    public final synchronized void loadSpeedtestConfig() {
        try {
            speedtestConfig = new JsonConfig(config.getObject("config").getJSONObject("speedtest"));
            loadTestConfig();
        } catch (Exception e) {
            speedtestConfig = new JsonConfig(new JSONObject());
            testConfig = new JsonConfig(new JSONObject());
        }
    }

    public final synchronized void loadTestConfig() {
        try {
            testConfig = new JsonConfig(speedtestConfig.getObject("test_config"));
        } catch (Exception e) {
            testConfig = new JsonConfig(new JSONObject());
        }
    }

    public final synchronized void loadVideoConfig() {
        try {
            videoConfig = new JsonConfig(config.getObject("config").getJSONObject("video"));
        } catch (Exception e) {
            videoConfig = new JsonConfig(new JSONObject());
        }
    }

    public final synchronized void resetConfigs() {
        config = new JsonConfig(new JSONObject());
        speedtestConfig = new JsonConfig(new JSONObject());
        testConfig = new JsonConfig(new JSONObject());
        backgroundConfig = new JsonConfig(new JSONObject());
        videoConfig = new JsonConfig(new JSONObject());
        udpConfig = new JsonConfig(new JSONObject());
    }

    /**
     * A missing "config" or "background" object gives an empty backgroundConfig.
     */
    public final synchronized void loadBackgroundConfig() {
        try {
            backgroundConfig = new JsonConfig(config.getObject("config").getJSONObject("background"));
        } catch (Exception e) {
            backgroundConfig = new JsonConfig(new JSONObject());
        }
    }

    /**
     * Returns the latency threshold for the network group of networkType, read from test_config.
     * Each group has its own key and default. A missing or non-integer value keeps the default,
     * e.g. 415 for groups 1 and 2.
     */
    public int getServerSelectionLatencyThreshold(int networkType) {
        // position of the network group that the network type belongs to
        int group = CommonHelpers.mapNetworkTypeToGroup(networkType).ordinal();

        // Cases follow the group enum's ordinal, so reordering that enum changes which key each
        // network type reads.
        switch (group) {
            case 0: {
                int threshold = 90;
                JSONObject tests = testConfig.json;
                try {
                    threshold = tests.getInt("server_selection_latency_threshold");
                } catch (Exception e) {
                }
                return threshold;
            }
            case 1: {
                int threshold = 415;
                JSONObject tests = testConfig.json;
                try {
                    threshold = tests.getInt("server_selection_latency_threshold_2g");
                } catch (Exception e) {
                }
                return threshold;
            }
            case 2: {
                int threshold = 415;
                JSONObject tests = testConfig.json;
                try {
                    threshold = tests.getInt("server_selection_latency_threshold_2gp");
                } catch (Exception e) {
                }
                return threshold;
            }
            case 3: {
                int threshold = 95;
                JSONObject tests = testConfig.json;
                try {
                    threshold = tests.getInt("server_selection_latency_threshold_3g");
                } catch (Exception e) {
                }
                return threshold;
            }
            case 4: {
                int threshold = 80;
                JSONObject tests = testConfig.json;
                try {
                    threshold = tests.getInt("server_selection_latency_threshold_3gp");
                } catch (Exception e) {
                }
                return threshold;
            }
            case 5: {
                int threshold = 50;
                JSONObject tests = testConfig.json;
                try {
                    threshold = tests.getInt("server_selection_latency_threshold_4g");
                } catch (Exception e) {
                }
                return threshold;
            }
            // Ordinals above 5 use 90 and never read the config.
            default:
                return 90;
        }
    }

    /**
     * Read from the background section; 400 when the key is absent or not an integer.
     */
    public int getTargetDtDeltaInterval() {
        JSONObject background = backgroundConfig.json;
        int interval = 400;
        try {
            interval = background.getInt("target_dt_delta_interval");
        } catch (Exception e) {
        }
        return interval;
    }

    public long getLocationMaxAgeMs() {
        JSONObject background = backgroundConfig.json;
        // 600000 ms is ten minutes, used when location_max_age_ms is absent or not a number.
        long maxAge = 600000L;
        try {
            maxAge = background.getLong("location_max_age_ms");
        } catch (Exception e) {
        }
        return maxAge;
    }
}

package app.remoteconfig;

import org.json.JSONObject;

/**
 * The speed-test settings a test runs with: the remote config's speedtest section as it was when
 * the config was last applied.
 */
public class ConfigStore {
    public JsonConfig speedtestConfig = new JsonConfig(new JSONObject());

    public static ConfigStore fromRemoteConfig(RemoteConfigStore remoteConfig) {
        ConfigStore store = new ConfigStore();
        store.speedtestConfig = remoteConfig.speedtestConfig;
        return store;
    }
}

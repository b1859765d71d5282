package app.sdk;

import android.content.Context;

import app.core.helpers.DeviceInfo;
import app.monitor.AppPrefs;
import app.remoteconfig.ConfigManager;
import app.sdk.security.KeyEncryptor;

import org.robolectric.RuntimeEnvironment;

/**
 * Test setup for runs behind the client-key check: stores the state that a passed check leaves (the prefs that
 * initialiseSdk2 writes), with both API URLs pointing at the given server on this machine. No key is made.
 */
public final class PassedKeyCheck {

    private PassedKeyCheck() {
    }

    public static Context store(String serverUrl) {
        Context context = RuntimeEnvironment.getApplication();
        RaltaTiaSdk.appContext = context;
        // a new process: the SDK prefs of this test's application, no config or run speed kept from earlier tests
        AppPrefs.DeviceInfoHolder.instance.reset();
        ConfigManager.getInstance().remoteConfig.updateConfig("");
        DeviceInfo.InstanceHolder.instance.runSpeed = -1;
        RaltaTiaSdkSecrets secrets = new RaltaTiaSdkSecrets("test-hmac", "test-client", "test-secret", "test-code",
                serverUrl, serverUrl);
        AppPrefs.DeviceInfoHolder.instance.getPreferences().edit()
                .putString("key_client_key", KeyEncryptor.encrypt(secrets))
                .putString("client_code", secrets.clientCode)
                .putString("api_config_url", secrets.apiConfigUrl)
                .putString("api_root_url", secrets.apiRootUrl)
                .commit();
        return context;
    }
}

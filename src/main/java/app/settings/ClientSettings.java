package app.settings;

import android.content.SharedPreferences;

import app.monitor.AppPrefs;
import app.sdk.RaltaTiaSdkSecrets;
import app.sdk.security.KeyEncryptor;

/**
 * The client's credentials and endpoints, as the passed key check left them in the SDK prefs.
 */
public class ClientSettings {

    public static final class SensorHolder {
        public static final ClientSettings instance = new ClientSettings();
    }

    public String clientId;
    public String clientSecret;
    /** Key of the HMAC on uploaded batches and on the daily report. */
    public String hmacKey;
    /** Data endpoint: uploads go to {baseUrl}/android/v3/... */
    public String baseUrl;
    /** Api endpoint: the remote config comes from {apiUrl}/config/back. */
    public String apiUrl;

    /**
     * Reads the values again from the prefs.
     */
    public void setPrefs(AppPrefs prefs) {
        SharedPreferences preferences = prefs.getPreferences();
        RaltaTiaSdkSecrets secrets = KeyEncryptor.decrypt(preferences.getString("key_client_key", ""));
        clientId = secrets.clientId;
        clientSecret = secrets.clientSecret;
        hmacKey = secrets.clientHmac;
        apiUrl = preferences.getString("api_config_url", "");
        baseUrl = preferences.getString("api_root_url", "");
    }

    public String getBaseUrl() {
        return apiUrl;
    }
}

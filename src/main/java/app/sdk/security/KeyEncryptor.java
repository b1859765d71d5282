package app.sdk.security;

import android.util.Base64;

import app.sdk.RaltaTiaSdkSecrets;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored form of the opened client secrets (pref key_client_key): Base64 of their JSON. No
 * device key store is used, so the value is encoded, not enciphered.
 */
public class KeyEncryptor {

    public static String encrypt(RaltaTiaSdkSecrets secrets) {
        JSONObject json = new JSONObject();
        try {
            json.put("hmac", secrets.clientHmac).put("id", secrets.clientId)
                    .put("secret", secrets.clientSecret).put("code", secrets.clientCode)
                    .put("api", secrets.apiConfigUrl).put("data", secrets.apiRootUrl);
        } catch (JSONException e) {
        }
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * A value that is empty or not in the stored form gives secrets with every field empty.
     */
    public static RaltaTiaSdkSecrets decrypt(String stored) {
        JSONObject json;
        try {
            json = new JSONObject(new String(Base64.decode(stored, Base64.NO_WRAP), StandardCharsets.UTF_8));
        } catch (JSONException | IllegalArgumentException e) {
            json = new JSONObject();
        }
        return new RaltaTiaSdkSecrets(json.optString("hmac"), json.optString("id"),
                json.optString("secret"), json.optString("code"), json.optString("api"),
                json.optString("data"));
    }
}

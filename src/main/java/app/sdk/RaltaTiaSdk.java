/*
 * Static entry point of the SDK. initialiseSdk2 decrypts a client key into JSON credentials and
 * endpoints, re-encrypts them and stores the result in shared preferences, then schedules the
 * remote-config retry on a background thread. The other start methods set appContext, refuse to
 * run until that stored key exists (checked by requireClientKey), and then call scheduleRetry.
 * scheduleRetry picks a JobService on API 26 and above and a background service below that.
 * getHttpClient lazily builds one shared OkHttpClient and passes it to the shared interceptor.
 */
package app.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import app.core.helpers.DeviceInfo;
import app.holder.SdkLogger;
import app.monitor.AppPrefs;
import app.monitor.Utils;
import app.sdk.security.ApiKeyException;
import app.sdk.security.ClientKey;
import app.sdk.security.ClientKeyDecryptor;
import app.sdk.security.KeyCipherConfig;
import app.sdk.security.KeyEncryptor;
import app.sdk.security.SdkInitException;

import com.raltatia.datacollection.RaltatiaContentProvider;
import com.raltatia.datacollection.configurations.RemoteConfigRetryBackgroundService;
import com.raltatia.datacollection.configurations.RemoteConfigRetryJobService;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RaltaTiaSdk {


    /**
     * Application context saved by each start method; RetryTask reads it later, so it must be set
     * before that task runs.
     */
    public static Context appContext;

    /**
     * Whether uploaded CORE rows are also exported to a file; null until read from the prefs.
     */
    public static Boolean autoExport;

    /**
     * The SDK needs no set-up before its first call; the app calls this first thing at start.
     */
    public static void initialize() {
    }

    public static SdkLogger getLogger() {
        return SdkLogger.instance;
    }

    /**
     * Throws SdkInitException if no client key is stored; otherwise schedules the retry with
     * interval 0. appContext is set before the check, so it is updated even when the check throws.
     */
    public static void startRetryService(Context context) throws SdkInitException {
        appContext =  context.getApplicationContext();
        requireClientKey("RaltaTia SDK not initialised correctly. Did you forget to call initialiseSdk() before this call?!");
        scheduleRetry(context, 0);
    }

    /**
     * Does nothing on devices Utils flags as problematic. The interval goes unchanged to the
     * chosen service; callers in this class pass 0, the DeviceInfo run speed, a caller value, 2 or
     * -1.
     */
    public static void scheduleRetry(Context context, int interval) {
        if (Utils.isProblematicDevice()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 26) {
            RemoteConfigRetryJobService.start(context, interval);
        } else {
            RemoteConfigRetryBackgroundService.start(context, interval);
        }
    }

    public static void scheduleRetryFromConfig(Context context) throws SdkInitException {

        // The run speed is read before the key check, so it is fetched even when the check then
        // throws.
        int s = DeviceInfo.InstanceHolder.instance.getRunSpeed();
        appContext = context.getApplicationContext();
        requireClientKey("RaltaTia SDK not initialised correctly. Did you forget to call initialiseSdk() before this call?!");
        scheduleRetry(context, s);
    }

    /**
     * Queries the SDK content provider at its base URI plus device_id_time and returns the
     * device_id_time column of the first row. A null context, a null or empty cursor, or any
     * exception (including a missing column) yields an empty string. The cursor is closed in
     * finally on every path.
     */
    public static String getDeviceIdTime(final Context context) {
        String deviceId = "";
        if (context != null) {
            Cursor cursor = null;
            try {
                Uri newUri = Uri.withAppendedPath(RaltatiaContentProvider.baseUri(context), "device_id_time");
                cursor = context.getContentResolver().query(newUri, null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    deviceId = cursor.getString(cursor.getColumnIndex("device_id_time"));
                }
            } catch (Exception e) {
                // fall back to the empty value
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return deviceId;
    }


    /**
     * Only checks that key_client_key in the prefs is non-empty; the stored value is not decrypted
     * or validated. A missing or empty value throws SdkInitException with the caller's message.
     */
    public static void requireClientKey(String errorMessage) throws SdkInitException {
        String retrievedClientKey;
        AppPrefs localStorage = AppPrefs.DeviceInfoHolder.instance;
        retrievedClientKey = localStorage.getPreferences().getString("key_client_key", "");

        if (TextUtils.isEmpty(retrievedClientKey)) {
            throw new SdkInitException(errorMessage);
        }
    }

    public static Boolean initialised;

    /**
     * Returns true only in the SDK's own background process, after resetting the shared
     * interceptor; every other path returns false or throws. An Activity is swapped for its
     * application context so the static appContext field does not hold the Activity.
     */
    public static boolean initialiseSdk2(Context context, ClientKey clientKey, boolean isPUBlocked) throws ApiKeyException, SdkInitException {
        if (context == null) {
            throw new SdkInitException("Context is null. Use valid Application Context.");
        }
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        appContext = context;


        Utils.reset();

        int pid = Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> processes;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // A missing ActivityManager or a null process list becomes an empty list, so the loop
        // finds no match and the call continues as a normal process.
        if (activityManager == null) {
            Object[] logArgs = new Object[]{"Cannot get ActivityManager"};
            processes = new ArrayList();
        } else {
            processes = activityManager.getRunningAppProcesses();

            if (processes == null) {
                Object[] logArgs = new Object[]{"No Running processes founded"};
                processes = new ArrayList();
            }
        }

        boolean backgroundProcess = false;

        // Checks whether this is the SDK's own background process
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matches the entry whose pid equals this process's pid and whose name contains
            // ndc_background, for example a name ending in :ndc_background.
            if (process.pid == pid && process.processName != null
                    && process.processName.contains("ndc_background")) {
                backgroundProcess = true;
                break;
            }
        }

        // In the background process the key is neither parsed nor stored again; only the
        // interceptor is reset.
        if (backgroundProcess) {
            HttpClientHolder.interceptor.reset();
            return true;
        }

        boolean problematicDevice = Utils.isProblematicDevice();

        // On a problematic device the call stops here, so it stores no key and schedules no retry.
        if (problematicDevice) {
            return false;
        }

        // Parse and persist encrypted KEY
        ClientKeyDecryptor decryptor = new ClientKeyDecryptor(new KeyCipherConfig());
        JSONObject root = null;

        String key = clientKey.key;

        try {
            String clientHmac = "";
            String clientId = "";
            String clientSecret = "";
            String clientCode = "";
            String sentryUrl = null;

            String pingUrl = null;
            String xmlUrl = null;

            // Fields are read in order, and a JSONException stops at the first missing one. That
            // field and every later one keep their defaults (an empty string, or null for the
            // URLs), and the secrets are still stored. Crypto failures from decrypt go to the
            // outer catch instead.
            try {
                root = new JSONObject(decryptor.decrypt(key));
                JSONObject clientRoot = root.getJSONObject("client");
                clientHmac = clientRoot.getString("hmac");
                clientId = clientRoot.getString("id");
                clientSecret = clientRoot.getString("secret");
                clientCode = clientRoot.getString("code");
                sentryUrl = clientRoot.getString("sentryUrl");

                JSONObject endpointsRoot = root.getJSONObject("endpoints");
                pingUrl = endpointsRoot.getString("api");
                xmlUrl = endpointsRoot.getString("data");
            } catch (JSONException e) {
            }

            // endpoints.api becomes apiConfigUrl and endpoints.data becomes apiRootUrl, matching
            // the constructor's parameter order.
            RaltaTiaSdkSecrets secrets = new RaltaTiaSdkSecrets(clientHmac, clientId, clientSecret, clientCode, pingUrl, xmlUrl);
            secrets.sentryUrl = sentryUrl;
            // Persist the secrets
            AppPrefs localStorage = AppPrefs.DeviceInfoHolder.instance;
            // The whole secrets object is encrypted into key_client_key, the value
            // requireClientKey checks. The first two writes use commit so they are saved before
            // that check runs; the last three use apply and are written asynchronously.
            String encryptedKey = KeyEncryptor.encrypt(secrets);
            localStorage.getPreferences().edit().putString("key_client_key", encryptedKey).commit();
            localStorage.getPreferences().edit().putString("key_sentry_url", secrets.sentryUrl).commit();


            localStorage.getPreferences().edit().putString("client_code", secrets.clientCode).apply();
            localStorage.getPreferences().edit().putString("api_config_url", secrets.apiConfigUrl).apply();
            localStorage.getPreferences().edit().putString("api_root_url", secrets.apiRootUrl).apply();

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
            throw new ApiKeyException("There was a problem with API KEY. Please make sure you've used the correct one, or contact SDK developer.");
        }

        // Throws SdkInitException if key_client_key is still empty after the writes above.
        requireClientKey("Oh no! Something went wrong during initialization. Please check that keys passed are valid.");

        // Schedules the retry off the calling thread on the serial executor, with interval 2 when
        // isPUBlocked is true and -1 otherwise.
        new RetryTask(isPUBlocked).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        return false;
    }

    /**
     * Same as startRetryService, but with an interval chosen by the caller.
     */
    public static void startRetryWithInterval(Context context, int interval) throws SdkInitException {
        appContext = context.getApplicationContext();
        requireClientKey("RaltaTia SDK not initialised correctly. Did you forget to call initialiseSdk() before this call?!");
        scheduleRetry(context, interval);
    }

    /**
     * Background task whose only work is calling scheduleRetry with the static appContext, which
     * is why initialiseSdk2 sets that field before launching it.
     */
    public static class RetryTask extends AsyncTask<Bundle, Object, Void> {
        public boolean isPUBlocked;

        public RetryTask(boolean isPUBlocked) {
            this.isPUBlocked = isPUBlocked;
        }

        @Override
        public Void doInBackground(Bundle... params) {
            scheduleRetry(appContext, isPUBlocked ? 2 : -1);
            return null;
        }
    }

    public static OkHttpClient httpClient;
    /**
     * Built on the first call with 20-second call and connect timeouts and no retry on connection
     * failure, then passed to the shared interceptor; later calls return the same instance.
     */
    public static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.callTimeout(20L, TimeUnit.SECONDS);
            builder.connectTimeout(20L, TimeUnit.SECONDS);
            builder.retryOnConnectionFailure(false);
            httpClient = builder.build();

            HttpClientHolder.interceptor.intercept(httpClient);
        }

        return RaltaTiaSdk.httpClient;
    }
}

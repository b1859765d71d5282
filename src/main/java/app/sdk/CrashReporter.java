/*
 * Sets up Sentry with a given key and adds two tags to the stored client's context: the device id
 * time and a fixed SDK version string. It then forwards throwables to Sentry only while the remote
 * config flag crashreporter_enabled is true.
 */
package app.sdk;

import android.content.Context;
import android.text.TextUtils;

import app.core.helpers.DeviceInfo;
import app.remoteconfig.ConfigManager;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;
import io.sentry.dsn.InvalidDsnException;

public class CrashReporter {
    public static CrashReporter instance;

    /**
     * An empty key returns before any Sentry call. An InvalidDsnException thrown during setup is swallowed,
     * so construction never fails.
     */
    public CrashReporter(Context context, String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        try {
            Sentry.init(s, new AndroidSentryClientFactory(context));
            Sentry.getStoredClient().getContext().addTag("device_id_time", DeviceInfo.InstanceHolder.instance.getDeviceIdTime());
            Sentry.getStoredClient().getContext().addTag("ndc_vrs", "72.0.2");
            return;
        } catch (InvalidDsnException e) {
            return;
        }
    }

    public void report(Throwable th) {
        String.format("report() called with: e = [%s]", new Object[] {
            th
        });
        // The flag defaults to false, so no exception is sent until the remote config has set it
        // to true.
        if (ConfigManager.getInstance().remoteConfig.config.getBoolean("crashreporter_enabled", false)) {
            Sentry.getStoredClient().sendException(th);
        }
    }
}

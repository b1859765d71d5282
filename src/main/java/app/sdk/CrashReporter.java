package app.sdk;

import android.content.Context;
import android.text.TextUtils;

import app.core.helpers.DeviceInfo;
import app.remoteconfig.ConfigManager;

public class CrashReporter {
    public static CrashReporter instance;

    /**
     * An empty key returns before any d.b.b_2 call. A d.b.k.b_2 thrown during setup is swallowed,
     * so construction never fails.
     */
    public CrashReporter(Context context, String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        try {
            d.b.b_2.a(s, new d.b.f.b_2(context));
            d.b.b_2.a().a().a("device_id_time", DeviceInfo.InstanceHolder.instance.getDeviceIdTime());
            d.b.b_2.a().a().a("ndc_vrs", "72.0.2");
            return;
        } catch (d.b.k.b_2 e) {
            return;
        }
    }

    public void report(Throwable th) {
        String.format("report() called with: e = [%s]", new Object[] {
            th
        });
        // Forwards only when the remote flag crashreporter_enabled is true. The flag defaults to
        // false.
        if (ConfigManager.getInstance().remoteConfig.config.getBoolean("crashreporter_enabled", false)) {
            d.b.b_2.a().a(th);
        }
    }
}

package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.monitor.AppPrefs;
import app.monitor.Utils;
import app.remoteconfig.ConfigManager;

import io.sentry.Sentry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.SentrySink;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private StubServer server;

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        Sentry.close();
        ConfigManager.getInstance().remoteConfig.updateConfig("");
        server.stop();
    }

    @Test
    public void reportsToTheStoredDsnOnlyWhileTheRemoteFlagIsOn() throws Exception {
        server = StubServer.start(0);
        Context context = PassedKeyCheck.store(server.url());
        AppPrefs.DeviceInfoHolder.instance.getPreferences().edit().putString("key_sentry_url",
                server.url().replace("//", "//key@") + "/1?async=false&compression=false&buffer.enabled=false").commit();
        CrashCatcher.instance = null;
        CrashReporter.instance = null;
        SentrySink.events.clear();
        Utils.initialiseCrashCatcher(context);

        ConfigManager.getInstance().remoteConfig.updateConfig("{\"content\":{\"crashreporter_enabled\":false}}");
        CrashReporter.instance.report(new IllegalStateException("while off"));
        ConfigManager.getInstance().remoteConfig.updateConfig("{\"content\":{\"crashreporter_enabled\":true}}");
        CrashReporter.instance.report(new IllegalStateException("while on"));

        assertEquals(1, SentrySink.events.size());
        assertTrue(SentrySink.events.get(0).contains("while on"));
    }
}

package app.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.monitor.AppPrefs;
import app.sdk.PassedKeyCheck;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigUpdaterTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        context = PassedKeyCheck.store(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsStoresAndServesTheConfig() throws Exception {
        ConfigManager manager = ConfigManager.getInstance();
        assertEquals(1, ConfigUpdater.SingletonHolder.instance.fetchConfig(context, manager).code);

        String stored = new String(Files.readAllBytes(new File(context.getFilesDir(), "default_config.json").toPath()));
        assertTrue(stored.contains("\"config_hash\""));
        assertTrue(AppPrefs.DeviceInfoHolder.instance.getConfigDownloadTime() > 0);
        assertEquals("stub-config-1", manager.remoteConfig.config.getStringOr("config_hash", ""));
        assertTrue(manager.remoteConfig.backgroundConfig.getBoolean("core_enabled", false));
    }

    @Test
    public void unchangedConfigIsKeptAndAskedForOnceADay() throws Exception {
        ConfigUpdater updater = ConfigUpdater.SingletonHolder.instance;
        ConfigManager manager = ConfigManager.getInstance();
        updater.fetchConfig(context, manager);
        File stored = new File(context.getFilesDir(), "default_config.json");
        long modified = stored.lastModified();
        assertEquals(-2, updater.fetchConfig(context, manager).code);

        long dayAgo = System.currentTimeMillis() - 86400001L;
        AppPrefs.DeviceInfoHolder.instance.getPreferences().edit().putLong("config_download_time", dayAgo).commit();
        assertEquals(2, updater.fetchConfig(context, manager).code);
        assertTrue(AppPrefs.DeviceInfoHolder.instance.getConfigDownloadTime() > dayAgo);
        assertEquals(modified, stored.lastModified());
        assertEquals("stub-config-1", manager.remoteConfig.config.getStringOr("config_hash", ""));
    }

    @Test
    public void aBodyCutShortIsNotStored() throws Exception {
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = cut.accept()) {
                    client.getInputStream().read(new byte[8192]);
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"config\"".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            context = PassedKeyCheck.store("http://" + cut.getInetAddress().getHostAddress() + ":" + cut.getLocalPort());
            assertEquals(-1, ConfigUpdater.SingletonHolder.instance.fetchConfig(context, ConfigManager.getInstance()).code);
        }
        assertEquals(0, AppPrefs.DeviceInfoHolder.instance.getConfigDownloadTime());
    }
}

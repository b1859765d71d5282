package app.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import app.device.status.LocationProvider2;
import app.remoteconfig.ConfigManager;
import app.remoteconfig.ConfigUpdater;
import app.schedule.Scheduler.ScheduleEvent;
import app.schedule.monitor.SignificantMotionMonitor;
import app.sdk.Host;
import app.sdk.PassedKeyCheck;

import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferReceiver;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTrafficStats;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScheduleEventTest {

    private StubServer server;
    private Application app;
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        app = (Application) PassedKeyCheck.store(server.url());
        ConfigUpdater.SingletonHolder.instance.fetchConfig(app, ConfigManager.getInstance());
        // the events reach RoutineService itself, not through jobs
        ConfigManager.getInstance().remoteConfig.config.json.put("job_scheduler_enabled", false);
    }

    @After
    public void tearDown() {
        Host.stopAll();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        server.stop();
    }

    @Test
    public void everyMonitorRaisesItsEvent() {
        raises(ScheduleEvent.SCREEN_ON, () -> app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON)));
        raises(ScheduleEvent.SCREEN_OFF, () -> app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF)));
        raises(ScheduleEvent.WIFI_ON, () -> app.sendBroadcast(wifiState(WifiManager.WIFI_STATE_ENABLED)));
        raises(ScheduleEvent.WIFI_OFF, () -> app.sendBroadcast(wifiState(WifiManager.WIFI_STATE_DISABLED)));
        raises(ScheduleEvent.WIFI_CONNECTED, () -> app.sendBroadcast(network(NetworkInfo.DetailedState.CONNECTED)));
        raises(ScheduleEvent.WIFI_DISCONNECTED, () -> app.sendBroadcast(network(NetworkInfo.DetailedState.DISCONNECTED)));
        raises(ScheduleEvent.CALL_STARTED, () -> app.sendBroadcast(call(TelephonyManager.EXTRA_STATE_OFFHOOK)));
        raises(ScheduleEvent.CALL_ENDED, () -> app.sendBroadcast(call(TelephonyManager.EXTRA_STATE_IDLE)));
        raises(ScheduleEvent.POWER_CONNECTED, () -> app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED)));
        raises(ScheduleEvent.POWER_DISCONNECTED, () -> app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED)));
        raises(ScheduleEvent.BATTERY_LOW, () -> app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW)));
        raises(ScheduleEvent.BATTERY_OKAY, () -> app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY)));
        raises(ScheduleEvent.DEVICE_BOOT, () -> app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName())));
        raises(ScheduleEvent.DEVICE_SHUTDOWN, () -> app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN)));
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_SIGNIFICANT_MOTION));
        raises(ScheduleEvent.SIGNIFICANT_MOTION, () -> SignificantMotionMonitor.getInstance().triggerListener.onTrigger(null));
        raises(ScheduleEvent.HAS_RECENT_LOCATION, () -> LocationProvider2.LocationHolder.instance.onLocationChanged(location(51.5, -0.12)));
        raises(ScheduleEvent.SIGNIFICANT_LOCATION_AND_TIME_CHANGE, () -> LocationProvider2.LocationHolder.instance.onLocationChanged(location(48.85, 2.35)));
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        raises(ScheduleEvent.LACKS_RECENT_LOCATION, () -> LocationProvider2.LocationHolder.instance.onLocationChanged(new Location("gps")));
        raises(ScheduleEvent.INTENSIVE_DATA_TRANSFER_ON, () -> {
            ShadowTrafficStats.setTotalRxBytes(100000000);
            IntensiveDataTransferReceiver.getInstance().check();
        });
        raises(ScheduleEvent.INTENSIVE_DATA_TRANSFER_OFF, () -> IntensiveDataTransferReceiver.getInstance().check());
    }

    private void raises(ScheduleEvent event, Runnable signal) {
        event.startMonitoring();
        signal.run();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(event.name(), event, intent == null ? null : intent.getSerializableExtra("extras_event"));
    }

    private static Intent wifiState(int state) {
        return new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state);
    }

    private static Intent network(NetworkInfo.DetailedState state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
    }

    private static Intent call(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    private static Location location(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }
}

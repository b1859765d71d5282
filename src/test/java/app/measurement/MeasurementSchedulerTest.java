package app.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.hardware.Sensor;
import android.location.Location;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import app.device.status.LocationProvider2;
import app.device.status.PublicIpData;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.monitor.StreamUtils;
import app.remoteconfig.ConfigManager;
import app.remoteconfig.RemoteConfigStore;
import app.sdk.PassedKeyCheck;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MeasurementSchedulerTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        context = PassedKeyCheck.store(server.url());
        MeasurementDatabase.instance = null;
        MeasurementDatabase.database = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void coreRunWritesOneRowPerSimFromTheDevice() throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CHANGE_WIFI_STATE);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        ShadowTrafficStats.setTotalRxBytes(5000);
        ShadowTrafficStats.setMobileRxBytes(1000);
        TelephonyManager sim1 = Shadow.newInstanceOf(TelephonyManager.class);
        TelephonyManager sim2 = Shadow.newInstanceOf(TelephonyManager.class);
        shadowOf(sim1).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(sim2).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        shadowOf(sim1).setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(1234).setTac(56).build()).build()));
        shadowOf(context.getSystemService(TelephonyManager.class)).setTelephonyManagerForSubscriptionId(1, sim1);
        shadowOf(context.getSystemService(TelephonyManager.class)).setTelephonyManagerForSubscriptionId(2, sim2);
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Arrays.asList(
                SubscriptionInfoBuilder.newBuilder().setId(1).setMcc("234").setMnc("01").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).buildSubscriptionInfo()));

        Location location = new Location("gps");
        location.setLatitude(51.5);
        LocationProvider2.LocationHolder.instance.onLocationChanged(location); // as Play services delivers it
        SensorManager sensors = context.getSystemService(SensorManager.class);
        Sensor stepDetector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowOf(sensors).addSensor(stepDetector);

        CountDownLatch done = new CountDownLatch(1);
        MeasurementType.CORE.addListener(done::countDown);
        new MeasurementLauncher().start(new MeasurementInstruction("core", MeasurementType.CORE, true));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepDetector, new float[]{1}).build());
        assertTrue(done.await(10, TimeUnit.SECONDS));

        String row = "select SB_ID||' '||NETWORK_TYPE||' '||LTE_CI||' '||BT_LEVEL||' '||NETWORK_CONNECTION_TYPE"
                + "||' '||WF_SSID||' '||DT_TOT_RX_BYTES_WIFI||' '||DT_TOT_RX_BYTES_CELL||' '||STEP_OCC||' '||LOC_LATITUDE"
                + " from composite_measurements where SB_ID=?";
        SQLiteDatabase db = MeasurementDatabase.getInstance().getDatabase();
        assertEquals("1 LTE 1234 42 1 home 4000 1000 1 51.5", DatabaseUtils.stringForQuery(db, row, new String[]{"1"}));
        // Robolectric keeps one cell list for every manager.
        assertEquals("2 UMTS 1234 42 1 home 4000 1000 1 51.5", DatabaseUtils.stringForQuery(db, row, new String[]{"2"}));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "composite_measurements"));
        // a network code with a leading zero keeps it
        assertEquals("23401", DatabaseUtils.stringForQuery(db, "select SB_NETWORK_ID from composite_measurements where SB_ID=1", null));
    }

    @Test
    public void deletedRowsAreAggregatedByHourAndDayAndOldBucketsPruned() {
        SQLiteDatabase db = MeasurementDatabase.getInstance().getDatabase();
        long hour = 3600000L;
        long now = System.currentTimeMillis() / (24 * hour) * (24 * hour) + hour;
        insert(db, now + 1000, 0, 1000);
        insert(db, now + 2000, 0, 1500);
        insert(db, now + 3000, 2, 1800); // in a call: not a network-type sample
        insert(db, now - 48 * hour, 0, 100); // two days old: only the day table keeps it

        new MeasurementScheduler().deleteRange(1, 4);

        assertEquals(0, DatabaseUtils.queryNumEntries(db, "composite_measurements"));
        assertEquals(now + ":2", DatabaseUtils.stringForQuery(db, "select group_concat(TIME||':'||SAMPLES) from network_type_hour", null));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "network_type_day"));
        assertEquals("1000 1800 800", DatabaseUtils.stringForQuery(db, "select MIN||' '||MAX||' '||TOTAL from data_use_hour"
                + " where DIRECTION='DOWNLOAD' and NETWORK_CONNECTION_TYPE=1", null));
        assertEquals(4, DatabaseUtils.queryNumEntries(db, "data_use_hour"));

        // a later run in the same hour widens that hour's range
        insert(db, now + 4000, 0, 2000);
        insert(db, now + 5000, 0, 2600);
        new MeasurementScheduler().deleteRange(5, 6);
        assertEquals("1000 2600 1600", DatabaseUtils.stringForQuery(db, "select MIN||' '||MAX||' '||TOTAL from data_use_hour"
                + " where DIRECTION='DOWNLOAD' and NETWORK_CONNECTION_TYPE=1", null));
    }

    @Test
    public void publicIpComesFromTheEchoTheConfigNames() throws Exception {
        RemoteConfigStore config = ConfigManager.getInstance().remoteConfig;
        try (InputStream in = new URL(server.url() + "/config/back").openStream()) {
            config.updateConfig(StreamUtils.readFully(in));
        }
        CountDownLatch done = new CountDownLatch(1);
        MeasurementType.PUBLIC_IP.addListener(done::countDown);
        MeasurementType.PUBLIC_IP.start(null);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        config.resetConfigs();
        assertEquals("127.0.0.1", ((PublicIpData) MeasurementType.PUBLIC_IP.getResult()).publicIp);
    }

    private static void insert(SQLiteDatabase db, long time, int callState, long wifiRxBytes) {
        ContentValues row = new ContentValues();
        row.put("TIME", time);
        row.put("NETWORK_TYPE", "LTE");
        row.put("NETWORK_TYPE_INT", 13);
        row.put("SS_STATE", 0);
        row.put("CALL_STATE", callState);
        row.put("DT_TOT_RX_BYTES_WIFI", wifiRxBytes);
        db.insert("composite_measurements", null, row);
    }
}

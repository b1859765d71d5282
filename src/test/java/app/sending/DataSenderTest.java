package app.sending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import app.core.helpers.DeviceInfo;
import app.device.status.ReportData;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.ReportBundle;
import app.measurement.ReportDatabase;
import app.measurement.ReportMeasurement;
import app.monitor.AppPrefs;
import app.monitor.Hmac;
import app.remoteconfig.ConfigManager;
import app.routine.RoutineManager;
import app.schedule.Scheduler.ScheduleEvent;
import app.sdk.PassedKeyCheck;
import app.settings.ClientSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;
import stubs.UploadSink;

/** Upload of stored report rows to the stand-in server, behind the key check. */
@RunWith(RobolectricTestRunner.class)
public class DataSenderTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        UploadSink.RECEIVED.clear();
        PassedKeyCheck.store(server.url());
        DeviceInfo.InstanceHolder.instance.setRunSpeed(2);
        new ReportMeasurement().deleteRange(0, Integer.MAX_VALUE);
        SendingStore.getInstance().getDatabase().delete("sending", null, null);
        SendScheduler2.startTime = SendScheduler2.lastSendTime = SendScheduler.lastAttemptTime = SendScheduler.lastSendTime = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void store(int rows) {
        for (int i = 0; i < rows; i++) {
            ReportBundle.ReportBundleBuilder builder = new ReportBundle.ReportBundleBuilder();
            ReportData data = new ReportData();
            data.problemType = "slow" + i;
            builder.measurements.put(ReportData.class, data);
            ReportDatabase.getInstance().insertReport(new ReportBundle(builder));
        }
    }

    long upload(String root) {
        PassedKeyCheck.store(root);
        ClientSettings settings = ClientSettings.SensorHolder.instance;
        settings.setPrefs(AppPrefs.DeviceInfoHolder.instance);
        DataSender.SenderHolder.instance.config = settings;
        DataSender.SenderHolder.instance.uploadBatch(MeasurementType.CORE_X_REPORT, new ReportMeasurement(),
                ReportDatabase.getInstance(), DataSender.SendType.IMMEDIATE, ConfigManager.getInstance().remoteConfig);
        return DatabaseUtils.queryNumEntries(ReportDatabase.getInstance().getDatabase(), "reports");
    }

    @Test
    public void routineEventUploadsStoredReportsSignedAndDeletesThem() throws Exception {
        store(3);
        RoutineManager.InstanceHolder.INSTANCE.handleEvent(ScheduleEvent.EMPTY, null);
        assertEquals(0, DatabaseUtils.queryNumEntries(ReportDatabase.getInstance().getDatabase(), "reports"));
        UploadSink.Upload up = UploadSink.RECEIVED.get(0);
        assertEquals("report", up.type());
        assertEquals(Hmac.sign(up.body(), "test-hmac"), up.hmac());
        JSONArray reports = new JSONObject(up.json()).getJSONArray("reports");
        assertEquals("slow0", reports.getJSONObject(2).getString("RP_PROBLEM_TYPE"));
        for (int i = 0; i < 100 && UploadSink.RECEIVED.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals("daily", UploadSink.RECEIVED.get(1).type());
    }

    @Test
    public void failedUploadKeepsRowsAndStopsAfterTwoTries() {
        store(10);
        assertEquals(10, upload(server.url() + "/missing"));
        assertEquals(2, DatabaseUtils.queryNumEntries(SendingStore.getInstance().getDatabase(), "sending"));
    }

    @Test
    public void batchesHoldTheNewest1000RowsAndFewerThan10LeftWait() throws Exception {
        ReportDatabase.getInstance().getDatabase().beginTransaction();
        store(1005);
        ReportDatabase.getInstance().getDatabase().setTransactionSuccessful();
        ReportDatabase.getInstance().getDatabase().endTransaction();
        assertEquals(5, upload(server.url()));
        assertEquals(1, UploadSink.RECEIVED.size());
        JSONArray reports = new JSONObject(UploadSink.RECEIVED.get(0).json()).getJSONArray("reports");
        assertEquals(1000, reports.length());
        assertEquals("slow1004", reports.getJSONObject(0).getString("RP_PROBLEM_TYPE"));
    }

    @Test
    public void aFailedDailyUploadHoldsTheNextDailyTryForAnHour() {
        long now = System.currentTimeMillis();
        failedDailyAttempt(now - 7200000L);
        assertTrue(SendScheduler.shouldSend(ConfigManager.getInstance().remoteConfig));
        failedDailyAttempt(now);
        SendScheduler.lastSendTime = 0; // as CancelTimerTask leaves it ten seconds later
        assertFalse(SendScheduler.shouldSend(ConfigManager.getInstance().remoteConfig));
    }

    static void failedDailyAttempt(long time) {
        SendingStore.SendingRecord attempt = new SendingStore.SendingRecord().addResponseCode(500);
        attempt.time = time;
        attempt.schedule = DataSender.SendType.DAILY;
        attempt.save();
    }
}

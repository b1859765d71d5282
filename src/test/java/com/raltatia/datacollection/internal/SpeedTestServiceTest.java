package com.raltatia.datacollection.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import app.ipc.SpeedTestCallback;
import app.ipc.SpeedTestInterface;
import app.ipc.SpeedTestResult;
import app.measurement.SpeedDatabase;
import app.monitor.AppPrefs;
import app.sdk.Host;
import app.sdk.PassedKeyCheck;
import app.speedtest.result.TestState;
import service.binding.SpeedTestServiceConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.SpeedEndpoints;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestServiceTest {

    @Test
    public void manualTestRunsAgainstTheStandInAndStoresSpeedsFromTheBytesMoved() throws Exception {
        StubServer server = StubServer.start(0);
        Context app = PassedKeyCheck.store(server.url());
        // the data server doesn't answer, so the stored row stays (uploads are tested with the upload)
        StubServer gone = StubServer.start(0);
        gone.stop();
        AppPrefs.DeviceInfoHolder.instance.getPreferences().edit().putString("api_root_url", gone.url()).commit();
        SpeedDatabase.getInstance().getDatabase().delete("speed", null, null);
        SpeedEndpoints.downloaded.set(0);
        SpeedEndpoints.uploaded.set(0);

        final List<TestState> states = new ArrayList<>();
        final SpeedTestResult[] last = new SpeedTestResult[1];
        final CountDownLatch completed = new CountDownLatch(1);
        SpeedTestServiceConnection connection = new SpeedTestServiceConnection();
        connection.listener2 = new SpeedTestServiceConnection.SpeedTestListener() {
            @Override
            public void onNewValue(TestState state, SpeedTestResult result) {
                if (states.isEmpty() || states.get(states.size() - 1) != state) {
                    states.add(state);
                }
                last[0] = result;
                if (state == TestState.JUST_COMPLETED) {
                    completed.countDown();
                }
            }

            @Override
            public void onError(int code) {
                throw new AssertionError("config refused: " + code);
            }
        };
        Host.bind(SpeedTestService.class);
        connection.bind(app);
        shadowOf(Looper.getMainLooper()).idle();
        // the callback goes through its proxy, so results and states cross a parcel as between processes
        ((SpeedTestInterface) connection.service).startTest(true, new SpeedTestCallback.Stub.Proxy(connection.callback.asBinder()));
        assertTrue(completed.await(20, TimeUnit.SECONDS));

        assertEquals(Arrays.asList(TestState.NOT_STARTED, TestState.PRE_TEST_RUNNING, TestState.PING_RUNNING,
                TestState.DL_PREPARING, TestState.DL_STARTED, TestState.DL_RUNNING, TestState.UL_PREPARING,
                TestState.UL_STARTED, TestState.UL_RUNNING, TestState.JUST_COMPLETED), states);
        assertTrue(last[0].minMedianLatency >= 0 && last[0].downloadSpeed > 0 && last[0].uploadSpeed > 0);
        assertEquals(SpeedEndpoints.uploaded.get(), last[0].uploadFileSize);

        Cursor row = null;
        for (int i = 0; i < 100 && (row == null || !row.moveToFirst()); i++) {
            Thread.sleep(50);
            row = SpeedDatabase.getInstance().getDatabase().rawQuery("select * from speed", null);
        }
        long dlSize = row.getLong(row.getColumnIndexOrThrow("SP_DL_SIZE"));
        long dlTime = row.getLong(row.getColumnIndexOrThrow("SP_DL_TIME"));
        assertTrue(dlSize > 0 && dlSize <= SpeedEndpoints.downloaded.get());
        assertEquals(Math.round(8f * dlSize / dlTime), row.getLong(row.getColumnIndexOrThrow("SP_DL_SPEED")));
        JSONArray ulSizes = new JSONArray(row.getString(row.getColumnIndexOrThrow("SP_UL_FILESIZES")));
        JSONArray ulTimes = new JSONArray(row.getString(row.getColumnIndexOrThrow("SP_UL_TIMES")));
        long ulSize = ulSizes.getLong(ulSizes.length() - 1);
        assertEquals(SpeedEndpoints.uploaded.get(), ulSize);
        assertEquals(Math.round(8f * ulSize / ulTimes.getLong(ulTimes.length() - 1)),
                row.getLong(row.getColumnIndexOrThrow("SP_UL_SPEED_BUFF")));
        server.stop();
    }
}

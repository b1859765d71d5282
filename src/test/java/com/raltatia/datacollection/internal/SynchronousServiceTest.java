package com.raltatia.datacollection.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import app.core.helpers.DeviceInfo;
import app.ipc.SynchronousInterface;
import app.routine.RoutineDatabase;
import app.schedule.PeriodicInstruction;
import app.sdk.Host;
import app.sdk.PassedKeyCheck;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SynchronousServiceTest {

    private StubServer server;

    @After
    public void tearDown() {
        Host.stopAll();
        server.stop();
    }

    @Test
    public void scheduleSyncFetchesTheConfigAndStartsTheRoutinesAtThatSpeed() throws Exception {
        server = StubServer.start(0);
        Context context = PassedKeyCheck.store(server.url());

        SynchronousInterface sync = new SynchronousInterface.Stub.Proxy(
                Robolectric.buildService(SynchronousService.class).create().get().onBind(new Intent()));
        sync.scheduleSync(3);
        JobInfo retry = context.getSystemService(JobScheduler.class).getPendingJob(1);
        assertEquals(3, retry.getTransientExtras().getInt("extras_sdk_method"));

        // started at run speed 3: the routines' alarms are set and core snapshots come every 7.5 s
        Host.runUntil(() -> !shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertEquals(3, DeviceInfo.InstanceHolder.instance.getRunSpeed());
        assertEquals(7500L, ((PeriodicInstruction) RoutineDatabase.getInstance().getRoutineInstructions("cells").get(0)).period);
    }
}

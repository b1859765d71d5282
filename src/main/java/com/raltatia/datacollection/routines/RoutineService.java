package com.raltatia.datacollection.routines;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.core.helpers.CommonHelpers;
import app.monitor.Utils;
import app.routine.RoutineManager;
import app.routine.RoutineServiceParams;
import app.schedule.Scheduler.ScheduleEvent;
import app.sdk.RaltaTiaSdk;
import app.sdk.RoutineManagerStarter;
import app.sdk.RoutineServiceStarter;

import java.util.Collections;

/**
 * Runs the routine commands (intent extras made by CommonHelpers.actionToBundle) on the routine
 * manager. With the job scheduler enabled, commands go to RoutineManagerJobService instead.
 */
public class RoutineService extends Service {

    public static void start(Context context, RoutineServiceParams params) {
        Intent intent = new Intent(context, RoutineService.class);
        intent.putExtras(CommonHelpers.actionToBundle(params));
        context.startService(intent);
    }

    /**
     * Sends ACTION_NEW_EVENT for the event; routineName (null for monitor events) is the only
     * entry of the routine list.
     */
    public static void handleEvent(ScheduleEvent event, String routineName) {
        RoutineServiceParams.Builder builder = new RoutineServiceParams.Builder("ACTION_NEW_EVENT");
        builder.event = event;
        builder.routineList = Collections.singletonList(routineName);
        dispatch(RaltaTiaSdk.appContext, builder.build());
    }

    /**
     * Starts the command through the job service when the job scheduler is enabled, else through
     * this service.
     */
    public static void dispatch(Context context, RoutineServiceParams params) {
        if (Utils.isJobSchedulerEnabled()) {
            new RoutineManagerStarter().start(context, params);
        } else {
            new RoutineServiceStarter().start(context, params);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.setServiceContext(this);
        if (intent != null && intent.getExtras() != null) {
            CommonHelpers.handleRoutineCommand(intent.getExtras(), RoutineManager.InstanceHolder.INSTANCE);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

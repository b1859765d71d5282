package com.raltatia.datacollection.configurations;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import app.core.helpers.DeviceInfo;
import app.monitor.AppPrefs;
import app.monitor.Utils;
import app.remoteconfig.ConfigManager;
import app.remoteconfig.ConfigUpdater;
import app.remoteconfig.RetryJobHandler;
import app.routine.RoutineServiceParams;

import com.raltatia.datacollection.jobs.RoutineManagerJobService;
import com.raltatia.datacollection.routines.RoutineService;

/**
 * Fetches the remote config once a network is there, retrying with backoff, and then starts the
 * routines with the requested run speed (API 26 and later).
 */
@TargetApi(26)
public class RemoteConfigRetryJobService extends JobService {

    /**
     * Run speed 0 stops collection, 1 to 4 run it, -1 keeps the stored run speed. A later call
     * replaces a pending one with another run speed.
     */
    public static void start(Context context, int mode) {
        Bundle extras = new Bundle();
        extras.putInt("extras_sdk_method", mode);
        JobInfo job = new JobInfo.Builder(1, new ComponentName(context, RemoteConfigRetryJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setBackoffCriteria(30000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                .setTransientExtras(extras)
                .build();
        RoutineManagerJobService.schedule(context, job, new RetryJobHandler());
    }

    public static boolean areBundlesEqual(Bundle first, Bundle second) {
        return first.getInt("extras_sdk_method", -10) == second.getInt("extras_sdk_method", -10);
    }

    /**
     * Fetches the config; unless that failed, sends ACTION_INIT_SDK with the run speed and
     * stores which way the routine commands go. Returns false when the fetch should be retried.
     */
    public static boolean fetchAndStart(Context context, int mode) {
        Utils.setAppContext(context);
        int code = ConfigUpdater.SingletonHolder.instance.fetchConfig(context, ConfigManager.getInstance()).code;
        // -2 (fetched less than a day ago) and 2 (not modified) keep the stored config.
        if (code == -1 || code == -3 || code == -4) {
            return false;
        }
        RoutineServiceParams.Builder builder = new RoutineServiceParams.Builder("ACTION_INIT_SDK");
        builder.sdkMethod = mode == -1 ? DeviceInfo.InstanceHolder.instance.getRunSpeed() : mode;
        AppPrefs.DeviceInfoHolder.instance.getPreferences().edit()
                .putBoolean("is_using_jobscheduler", Utils.isJobSchedulerEnabled()).commit();
        RoutineService.dispatch(context, builder.build());
        return true;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = fetchAndStart(getApplicationContext(),
                        params.getTransientExtras().getInt("extras_sdk_method", -1));
                jobFinished(params, !done);
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}

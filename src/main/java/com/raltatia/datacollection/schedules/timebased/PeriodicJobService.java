package com.raltatia.datacollection.schedules.timebased;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import app.monitor.Utils;
import app.sdk.core.schedule.timebased.IdleCheck;
import app.sdk.core.schedule.timebased.PeriodicJobAdapter;
import app.sdk.core.schedule.timebased.PeriodicJobTask;
import app.sdk.core.schedule.timebased.PeriodicWaitTask;
import app.sdk.core.schedule.timebased.ScreenStatusNotifier;

import com.raltatia.datacollection.jobs.RoutineManagerJobService;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the periods shorter than an alarm allows (API 26 and later): one job per routine tag,
 * whose PeriodicWaitTask raises PERIODIC every interval while the screen is on.
 */
@TargetApi(26)
public class PeriodicJobService extends JobService {

    /** The running wait task of each tag. */
    public static final Map<String, PeriodicWaitTask> tasks = new HashMap<>();

    public static int jobId(String tag) {
        return Math.abs(tag.hashCode() % 1000) + 2;
    }

    public static void schedule(Context context, String tag, long delay, long interval) {
        Bundle extras = new Bundle();
        extras.putString("extras_tag", tag);
        extras.putLong("extras_interval", interval);
        JobInfo job = new JobInfo.Builder(jobId(tag), new ComponentName(context, PeriodicJobService.class))
                .setMinimumLatency(delay)
                .setTransientExtras(extras)
                .build();
        RoutineManagerJobService.schedule(context, job, new PeriodicJobAdapter());
    }

    public static boolean areBundlesEqual(Bundle first, Bundle second) {
        return TextUtils.equals(first.getString("extras_tag"), second.getString("extras_tag"))
                && first.getLong("extras_interval") == second.getLong("extras_interval");
    }

    public static synchronized void cancel(Context context, String tag) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(jobId(tag));
        PeriodicWaitTask task = tasks.remove(tag);
        if (task != null) {
            task.cancel(false);
        }
    }

    /**
     * The tag's wait task has ended; a later schedule starts a new one.
     */
    public static synchronized void release(PeriodicJobService service, String tag) {
        tasks.remove(tag);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Utils.setServiceContext(this);
        String tag = params.getTransientExtras().getString("extras_tag");
        synchronized (PeriodicJobService.class) {
            if (tasks.containsKey(tag)) {
                return false;
            }
            PeriodicWaitTask task = new PeriodicWaitTask(new ScreenStatusNotifier(this),
                    params.getTransientExtras().getLong("extras_interval"),
                    new PeriodicJobTask(this, tag, this, params), new IdleCheck(this));
            tasks.put(tag, task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        PeriodicWaitTask task;
        synchronized (PeriodicJobService.class) {
            task = tasks.remove(params.getTransientExtras().getString("extras_tag"));
        }
        if (task != null) {
            task.cancel(false);
        }
        return false;
    }
}

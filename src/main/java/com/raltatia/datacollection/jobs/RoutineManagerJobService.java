package com.raltatia.datacollection.jobs;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import app.core.helpers.CommonHelpers;
import app.job.BundleComparator;
import app.job.EventBundleComparator;
import app.job.JobServiceCallback;
import app.job.RandomSource;
import app.monitor.Utils;
import app.routine.RoutineServiceParams;

/**
 * RoutineService's commands as immediate jobs (API 26 and later), each with its own job id. A
 * command equal to one still pending is not queued twice.
 */
@TargetApi(26)
public class RoutineManagerJobService extends JobService {

    public static void start(Context context, RoutineServiceParams params) {
        JobInfo job = new JobInfo.Builder(RandomSource.random.nextInt(Integer.MAX_VALUE - 1002) + 1002,
                new ComponentName(context, RoutineManagerJobService.class))
                .setTransientExtras(CommonHelpers.actionToBundle(params))
                .setOverrideDeadline(0)
                .build();
        schedule(context, job, new EventBundleComparator());
    }

    /**
     * Schedules the job unless a pending job of the same service has extras the comparator finds
     * equal.
     */
    public static void schedule(Context context, JobInfo job, BundleComparator comparator) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo pending : scheduler.getAllPendingJobs()) {
            if (pending.getService().equals(job.getService())
                    && comparator.areEqual(pending.getTransientExtras(), job.getTransientExtras())) {
                return;
            }
        }
        scheduler.schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Utils.setServiceContext(this);
        CommonHelpers.handleRoutineCommand(params.getTransientExtras(), new JobServiceCallback(params, this));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}

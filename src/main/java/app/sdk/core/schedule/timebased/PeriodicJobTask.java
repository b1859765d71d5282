/*
 * Carries one periodic job's service, tag, JobService and parameters. PeriodicWaitTask casts its
 * task to this type. It calls sendPeriodicEvent on each screen-on pass of its loop. When the loop
 * ends, it uses the stored fields to release the job and call jobFinished.
 */
package app.sdk.core.schedule.timebased;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.schedule.Scheduler;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.timebased.PeriodicJobService;

public class PeriodicJobTask implements PeriodicTask {
    public final PeriodicJobService service;
    public final String tag;
    public final JobService jobService;
    public final JobParameters params;

    public PeriodicJobTask(PeriodicJobService service, String tag,
                            JobService jobService, JobParameters params) {
        this.service = service;
        this.tag = tag;
        this.jobService = jobService;
        this.params = params;
    }

    public void sendPeriodicEvent() {
        // The job tag travels as the event argument.
        RoutineService.handleEvent(Scheduler.ScheduleEvent.PERIODIC, tag);
    }
}

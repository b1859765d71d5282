/*
 * Adapts routine-scheduler operations to a job that the Android JobService is running. Each method
 * forwards the call to the shared RoutineManager, then calls jobFinished with wantsReschedule
 * false, so the system does not run the job again. The job is therefore reported as finished after
 * any single operation, and later calls on the same instance report it finished again.
 */
package app.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import app.routine.Routine;
import app.routine.RoutineManager;
import app.routine.RoutineSchedulerApi;
import app.schedule.Scheduler;

import java.util.List;

/**
 * Each operation delegates to the RoutineManager singleton and then ends this job with
 * wantsReschedule set to false.
 */
@TargetApi(26)
public class JobServiceCallback implements RoutineSchedulerApi {
    public final JobParameters jobParameters;
    public final JobService jobService;
    /**
     * Keeps the parameters and service of the running job; both are needed later to report
     * completion through jobFinished.
     */
    public JobServiceCallback(JobParameters jp, JobService js) {
        jobParameters = jp;
        jobService = js;
    }

    @Override
    public void registerRoutine(Routine routine) {
        RoutineManager scheduler = RoutineManager.InstanceHolder.INSTANCE;
        // The routine is saved directly to the manager's database instead of through a manager
        // method, and the caches are cleared only after the save, so anything reloaded after the
        // clear includes the new routine.
        scheduler.routineDatabase.saveRoutine(routine);
        scheduler.clearCaches();
        // The job is reported finished only after the save and the cache clear have returned.
        this.jobService.jobFinished(this.jobParameters, false);
    }

    @Override
    public void stopAll() {
        RoutineManager.InstanceHolder.INSTANCE.stopAll();
        this.jobService.jobFinished(this.jobParameters, false);
    }

    @Override
    public void stopReceivers() {
        RoutineManager.InstanceHolder.INSTANCE.stopReceivers();
        this.jobService.jobFinished(this.jobParameters, false);
    }

    @Override
    public void cancelAllJobs() {
        RoutineManager.InstanceHolder.INSTANCE.cancelAllJobs();
        this.jobService.jobFinished(this.jobParameters, false);
    }

    @Override
    public void handleSdkMethod(int methodId) {
        RoutineManager.InstanceHolder.INSTANCE.handleSdkMethod(methodId);
        this.jobService.jobFinished(this.jobParameters, false);
    }

    @Override
    public void handleEvent(Scheduler.ScheduleEvent event, String event2) {
        RoutineManager.InstanceHolder.INSTANCE.handleEvent(event, event2);
        this.jobService.jobFinished(this.jobParameters, false);
    }

    @Override
    public void removeRoutine(String name) {
        RoutineManager.InstanceHolder.INSTANCE.removeRoutine(name);
        this.jobService.jobFinished(this.jobParameters, false);
    }

    @Override
    public void removeRoutines(List<String> names) {
        RoutineManager.InstanceHolder.INSTANCE.removeRoutines(names);
        this.jobService.jobFinished(this.jobParameters, false);
    }
}

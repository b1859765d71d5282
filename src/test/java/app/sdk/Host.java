package app.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Looper;

import app.routine.RoutineScheduler;
import app.schedule.NoOpMonitor;
import app.schedule.Scheduler.ScheduleEvent;

import java.lang.reflect.Constructor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part in tests of the background work: Robolectric records the services started and the jobs
 * scheduled, but runs neither. This runs them as Android would, each with its intent or its job's extras.
 */
public final class Host {

    private Host() {
    }

    /**
     * Runs the main looper, the started services and the pending jobs until the condition holds (10 s at most).
     */
    public static void runUntil(BooleanSupplier condition) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        long end = System.currentTimeMillis() + 10000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class),
                        intent).create().startCommand(0, 1);
            }
            for (JobInfo job : jobs.getAllPendingJobs()) {
                jobs.cancel(job.getId());
                runJob(job);
            }
            Thread.sleep(20);
        }
    }

    /**
     * Stops the routines and every event monitor, so that no receiver or timer outlives the test.
     */
    public static void stopAll() {
        RoutineScheduler.Holder.INSTANCE.stopRoutines();
        for (ScheduleEvent event : ScheduleEvent.values()) {
            if (event.monitorClass != null && event.monitorClass != NoOpMonitor.class) {
                event.stopMonitoring();
            }
        }
    }

    /**
     * Lets bindService reach the service's real binder, as Android would (Robolectric binds nothing itself).
     */
    public static void bind(Class<? extends Service> service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, service);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(),
                Robolectric.buildService(service, intent).create().get().onBind(intent));
    }

    /**
     * Starts the job on a new instance of its service, as the job scheduler does.
     */
    public static JobService runJob(JobInfo job) throws Exception {
        JobService service = Robolectric.buildService(
                Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create().get();
        for (Constructor<?> constructor : JobParameters.class.getConstructors()) {
            if (constructor.getParameterCount() == 13) {
                service.onStartJob((JobParameters) constructor.newInstance(null, null, job.getId(), job.getExtras(),
                        job.getTransientExtras(), null, 0, false, false, false, null, null, null));
            }
        }
        return service;
    }
}

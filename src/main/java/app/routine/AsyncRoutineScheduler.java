/*
 * Wraps another RoutineSchedulerApi so that each call is submitted to the MeasurementExecutor as a
 * RemoteConfigRunnable. The wrapped scheduler's matching method is called from that runnable's
 * onComplete, with the arguments captured when the call was made. Every method except
 * removeRoutine uses an anonymous runnable, and removeRoutine uses NamedRoutineTask.
 */
package app.routine;

import app.sdk.RaltaTiaSdk;
import app.schedule.Scheduler.ScheduleEvent;
import app.threads.MeasurementExecutor;

import java.util.List;

public class AsyncRoutineScheduler implements RoutineSchedulerApi {
  /**
   * The delegate that does the real work; NamedRoutineTask reaches it through its owner reference.
   */
  public final RoutineSchedulerApi scheduler;
  public final MeasurementExecutor taskRunner;

  public AsyncRoutineScheduler(
      MeasurementExecutor taskRunner,
      RoutineSchedulerApi scheduler
  ) {
    this.taskRunner = taskRunner;
    this.scheduler = scheduler;
  }

  @Override
  public void registerRoutine(Routine routine) {
    taskRunner.execute(new RemoteConfigRunnable(RaltaTiaSdk.appContext) {
      @Override
      public void onComplete() {
        scheduler.registerRoutine(routine);
      }
    });
  }

  @Override
  public void stopAll() {
    taskRunner.execute(new RemoteConfigRunnable(RaltaTiaSdk.appContext) {
      @Override
      public void onComplete() {
        scheduler.stopAll();
      }
    });
  }

  @Override
  public void stopReceivers() {
    taskRunner.execute(new RemoteConfigRunnable(RaltaTiaSdk.appContext) {
      @Override
      public void onComplete() {
        scheduler.stopReceivers();
      }
    });
  }

  @Override
  public void removeRoutine(String name) {
    // NamedRoutineTask forwards the name to scheduler.removeRoutine, just like the anonymous
    // runnables.
    taskRunner.execute(new NamedRoutineTask(this, RaltaTiaSdk.appContext, name));
  }

  @Override
  public void handleEvent(ScheduleEvent event, String data) {
    taskRunner.execute(new RemoteConfigRunnable(RaltaTiaSdk.appContext) {
      @Override
      public void onComplete() {
        scheduler.handleEvent(event, data);
      }
    });
  }

  @Override
  public void removeRoutines(List<String> routines) {
    // The list reference is captured, not copied, so the wrapped scheduler sees any changes the
    // caller makes before onComplete runs.
    taskRunner.execute(new RemoteConfigRunnable(RaltaTiaSdk.appContext) {
      @Override
      public void onComplete() {
        scheduler.removeRoutines(routines);
      }
    });
  }

  @Override
  public void cancelAllJobs() {
    taskRunner.execute(new RemoteConfigRunnable(RaltaTiaSdk.appContext) {
      @Override
      public void onComplete() {
        scheduler.cancelAllJobs();
      }
    });
  }

  @Override
  public void handleSdkMethod(int sdkMethod) {
    taskRunner.execute(new RemoteConfigRunnable(RaltaTiaSdk.appContext) {
      @Override
      public void onComplete() {
        scheduler.handleSdkMethod(sdkMethod);
      }
    });
  }
}

/*
 * Operations on stored routines, implemented directly by RoutineManager and by
 * AsyncRoutineScheduler, which forwards each call to another implementation.
 */
package app.routine;

import app.schedule.Scheduler.ScheduleEvent;

import java.util.List;

public interface RoutineSchedulerApi {
  void registerRoutine(Routine routine);

  void removeRoutine(String name);

  void removeRoutines(List<String> names);

  void handleEvent(ScheduleEvent event, String data);

  void stopAll();

  void stopReceivers();

  void cancelAllJobs();

  void handleSdkMethod(int sdkMethod);
}

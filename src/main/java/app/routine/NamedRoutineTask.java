/*
 * A RemoteConfigRunnable that, on completion, removes one routine by name from the scheduler
 * wrapped by its AsyncRoutineScheduler owner.
 */
package app.routine;

import android.content.Context;

public class NamedRoutineTask extends RemoteConfigRunnable {
  public final String routineName;

  public final AsyncRoutineScheduler owner;

  public NamedRoutineTask(AsyncRoutineScheduler owner, Context context, String routineName) {
    super(context);
    this.owner = owner;
    this.routineName = routineName;
  }

  @Override
  public void onComplete() {
    owner.scheduler.removeRoutine(routineName);
  }
}

/*
 * Holds the arguments of one routine request: an action string plus an optional routine, event,
 * list of routine names and SDK method number. Callers create a Builder with the action, set its
 * other public fields and call build, which copies each field value into the new instance; the
 * list reference is shared, not duplicated.
 */
package app.routine;

import app.schedule.Scheduler.ScheduleEvent;

import app.util.LogUtil;

import java.util.List;

public class RoutineServiceParams {
  public String action;
  public Routine routine;
  public ScheduleEvent event;
  public List<String> routineList;
  public int sdkMethod;

  private RoutineServiceParams(Builder builder) {
    this.action = builder.action;
    this.routine = builder.routine;
    this.event = builder.event;
    this.routineList = builder.routineList;
    this.sdkMethod = builder.sdkMethod;
  }

  @Override
  public String toString() {
    StringBuilder builder = LogUtil.newBuilder("RoutineServiceParams{mAction='");
    LogUtil.appendField(builder, action, '\'', ", mRoutine=");
    builder.append(routine).append(", mEvent=").append(event).append(", mRoutineList=").append(routineList);
    builder.append(", mSdkMethod=").append(sdkMethod).append('}');

    return builder.toString();
  }

  public static final class Builder {
    public Routine routine;
    public ScheduleEvent event;
    public List<String> routineList;
    public String action;
    public int sdkMethod;

    public Builder(String action) {
      this.action = action;
      // sdkMethod stays at -10 unless the caller sets it before build.
      this.sdkMethod = -10;
    }

    public RoutineServiceParams build() {
      return new RoutineServiceParams(this);
    }
  }
}

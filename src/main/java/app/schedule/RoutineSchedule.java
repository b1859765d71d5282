/*
 * Schedule that adds a list of routine events; unlike the inherited interrupterEvents, this list
 * has no initial value and is null until assigned.
 */
package app.schedule;

import java.util.List;

public class RoutineSchedule extends Schedule {

	public List<Scheduler.ScheduleEvent> routineEvents;

}

/*
 * Describes a schedule tied to one ScheduleEvent and a delay, plus a list of end events that
 * starts empty and is filled by callers.
 */
package app.schedule;

import java.util.ArrayList;
import java.util.List;

public class EventSchedule extends Schedule {
	public final long delay;

	public final Scheduler.ScheduleEvent event;

	public final List<Scheduler.ScheduleEvent> endEvents = new ArrayList<>();

	public EventSchedule(Scheduler.ScheduleEvent event, long delay) {
		this.delay = delay;
		this.event = event;
	}

}

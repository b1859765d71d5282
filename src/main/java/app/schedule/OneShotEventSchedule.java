/*
 * Event schedule with no state beyond the event and delay it passes to EventSchedule.
 */
package app.schedule;

public class OneShotEventSchedule extends EventSchedule {

	public OneShotEventSchedule(Scheduler.ScheduleEvent event, long delay) {
		super(event, delay);
	}
}

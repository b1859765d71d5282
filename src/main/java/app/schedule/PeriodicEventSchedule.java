/*
 * Event schedule that adds a period to the inherited event and delay.
 */
package app.schedule;

public class PeriodicEventSchedule extends EventSchedule {

	public final long period;

	public PeriodicEventSchedule(Scheduler.ScheduleEvent event, long delay, long period) {
		super(event, delay);
		this.period = period;
	}
}

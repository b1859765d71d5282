/*
 * Holds a named instruction's delay and sets PERIODIC as the monitor for both of its subclasses.
 */
package app.schedule;

public class DelayedInstruction extends Instruction {

	public final long delay;

	public final String name;

	public DelayedInstruction(String name, long delay) {
		this.monitor = Scheduler.ScheduleEvent.PERIODIC;
		this.delay = delay;
		this.name = name;
	}
}

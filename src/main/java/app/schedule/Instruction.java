/*
 * Base instruction whose monitor Scheduler starts or stops when the instruction is neither
 * periodic nor one-shot.
 */
package app.schedule;

public class Instruction {
	public Monitor monitor;

	public Instruction() {
	}

	/**
	 * Enum valueOf throws IllegalArgumentException for an unknown name and NullPointerException
	 * for a null one.
	 */
	public Instruction(String eventName) {
		this.monitor = Scheduler.ScheduleEvent.valueOf(eventName);
	}
}

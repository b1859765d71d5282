/*
 * Delayed instruction that Scheduler sends to the one-shot receiver because of its runtime type.
 */
package app.schedule;

public class OneShotInstruction extends DelayedInstruction {

	public OneShotInstruction(String routine, long delay) {
		super(routine, delay);
	}
}

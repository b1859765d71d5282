/*
 * Start and stop contract shared by broadcast receivers, plain monitors and the ScheduleEvent
 * enum, which hands the calls on to a resolved instance.
 */
package app.schedule;

public interface Monitor {

	void startMonitoring();

	void stopMonitoring();

}

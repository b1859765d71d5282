/*
 * Monitor subtype that adds no methods.
 */
package app.schedule;

public interface ScheduleMonitor extends Monitor {

}

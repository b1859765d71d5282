/*
 * Marker interface with no methods; PeriodicWaitTask casts its task to PeriodicJobTask.
 */
package app.sdk.core.schedule.timebased;

public interface PeriodicTask {
}

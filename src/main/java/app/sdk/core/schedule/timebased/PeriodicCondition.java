/*
 * Marker interface with no methods; PeriodicWaitTask casts its condition to IdleCheck.
 */
package app.sdk.core.schedule.timebased;

public interface PeriodicCondition {
}

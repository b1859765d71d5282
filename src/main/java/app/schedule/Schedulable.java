/*
 * Marker interface with no methods, implemented here by the two phone-call monitors.
 */
package app.schedule;

public interface Schedulable {
}

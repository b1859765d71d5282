/*
 * Returns wall-clock time through an instance method, which a subclass can override.
 */
package app.sdk.core.schedule.timebased;

public class Clock {
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}

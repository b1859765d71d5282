/*
 * Listener contract that adds a no-argument onComplete hook on top of the measurement completion
 * callback.
 */
package app.speedtest.result;

public interface CompletionListener extends app.measurement.CompletionCallback {
    void onComplete();
}

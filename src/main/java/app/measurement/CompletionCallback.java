/*
 * One-method callback run when a measurement signals it has completed.
 */
package app.measurement;

public interface CompletionCallback {

    void onComplete();
}

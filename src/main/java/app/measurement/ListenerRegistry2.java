/*
 * Adds and removes completion callbacks; SpeedTask uses it to start a UDP test once a video test
 * completes.
 */
package app.measurement;

public interface ListenerRegistry2 {
    void addListener(CompletionCallback listener);
    void removeListener (CompletionCallback listener);
}

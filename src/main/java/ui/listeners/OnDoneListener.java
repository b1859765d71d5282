/*
 * No-argument callback whose single method onDone carries no data.
 */
package ui.listeners;

public interface OnDoneListener {
    void onDone();
}

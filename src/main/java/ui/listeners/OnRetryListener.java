/*
 * No-argument callback whose single method onRetry carries no data.
 */
package ui.listeners;

public interface OnRetryListener {
    void onRetry();
}

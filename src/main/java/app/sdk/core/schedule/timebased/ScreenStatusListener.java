/*
 * Callback for screen on or off changes; ScreenStatusNotifier both implements it and fans it out
 * to its listeners.
 */
package app.sdk.core.schedule.timebased;

public interface ScreenStatusListener {
    void onScreenStatusChanged(boolean isScreenOn);
}

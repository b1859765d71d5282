/*
 * No-argument callback whose single method onFinished carries no data.
 */
package ui.listeners;

public interface OnFinishListener {
    void onFinished();
}

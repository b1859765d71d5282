/*
 * Callback that carries a single int progress value to the implementer.
 */
package ui.listeners;

public interface OnProgressListener {
    void onProgress(int progress);
}

/*
 * Single-method callback that reports a new count as an int.
 */
package ui.listeners;

public interface CountListener {
    void onCountChanged(int count);
}

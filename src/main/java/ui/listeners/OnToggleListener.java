/*
 * Callback that passes a single boolean, which is true for on.
 */
package ui.listeners;

public interface OnToggleListener {
    void onToggle(boolean isOn);
}

/*
 * No-argument callback whose single method onHidden carries no data.
 */
package ui.listeners;

public interface OnHiddenListener {
    void onHidden();
}

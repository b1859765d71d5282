/*
 * No-argument callback whose single method onRefresh carries no data.
 */
package ui.listeners;

public interface OnRefreshListener {
    void onRefresh();
}

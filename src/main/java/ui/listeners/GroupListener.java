/*
 * Callback that passes the HistoryItem group which changed.
 */
package ui.listeners;

import app.model.HistoryItem;

public interface GroupListener {
    void onGroupChanged(HistoryItem group);
}

package ui.listeners;

import app.model.HistoryItem;

public interface ItemSelectionListener {
    /**
     * Single-method callback receiving the chosen history item; it can be a lambda.
     */
    void onItemSelected(HistoryItem item);
}

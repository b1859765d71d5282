package ui.listeners;

import app.model.ResultItem;

public interface ItemListener {
    /**
     * Single-method callback receiving the changed result item; it can be a lambda.
     */
    void onItemChanged(ResultItem result);
}

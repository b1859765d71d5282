package ui.listeners;

import app.model.SpeedTestResult;

public interface ItemSelectionListener {
    /**
     * Single-method callback receiving the new result; it can be a lambda.
     */
    void onItemSelected(SpeedTestResult item);
}

/*
 * Callback that passes a changed SpeedTestResult to the implementer.
 */
package ui.listeners;

import app.model.SpeedTestResult;

public interface ItemListener {
    void onItemChanged(SpeedTestResult result);
}

/*
 * Callback that receives the UI fields built by notifyListeners in each round.
 */
package app.measure.listener;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;

public interface UiFieldsListener {
    void onUiFieldsReady(UiFieldsForOs fields);
}

/*
 * Callback that passes a selected androidx Fragment, under the parameter name group.
 */
package ui.listeners;

import androidx.fragment.app.Fragment;

public interface OnSelectionListener {
    void onSelected(Fragment group);
}

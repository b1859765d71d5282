/*
 * Callbacks FirstLaunchController uses to drive the settings screen.
 */
package app.preferences;

import android.content.Context;

public interface SettingsView {

    void complete();

    Context getContext();

    void setFirstRun(boolean isFirstLaunch);
}

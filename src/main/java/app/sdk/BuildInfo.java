/*
 * Lazily created shared holder that reports the running device's Android API level from
 * Build.VERSION.SDK_INT.
 */
package app.sdk;

import android.os.Build;

public class BuildInfo {

    public static BuildInfo instance;


    public static synchronized BuildInfo getInstance() {
        return instance == null ? (instance = new BuildInfo()) : instance;
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}

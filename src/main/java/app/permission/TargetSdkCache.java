/*
 * Each construction copies the app's targetSdkVersion into a static field shared by every
 * instance; without a context the previous value stays, initially -1.
 */
package app.permission;

import android.content.Context;

import app.sdk.RaltaTiaSdk;

public class TargetSdkCache {
    public static int targetSdkVersion = -1;

    public TargetSdkCache() {
        Context appContext = RaltaTiaSdk.appContext;
        if (appContext != null) {
            targetSdkVersion = appContext.getApplicationContext().getApplicationInfo().targetSdkVersion;
        }
    }
}

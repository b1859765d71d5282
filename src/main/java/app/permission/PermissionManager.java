/*
 * Wraps one PermissionChecker, chosen once in the constructor from the app's target SDK and the
 * device SDK, and builds yes/no permission queries on it. Each boolean query goes through
 * isGranted. hasLocation accepts fine or coarse location, and canScanWifi also needs
 * CHANGE_WIFI_STATE. A shared instance is created on first use of the nested Holder class.
 */
package app.permission;

import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionManager {
    public final PermissionChecker checker;

    public static final class Holder {
        public static final PermissionManager INSTANCE = new PermissionManager();
    }

    public boolean canScanWifi() {
        return isGranted("android.permission.CHANGE_WIFI_STATE") && hasLocation();
    }

    /**
     * Returns the raw checker result on SDK 29 and later; below that the permission is not checked
     * and null is returned.
     */
    public Integer backgroundLocationState() {
        if (Build.VERSION.SDK_INT >= 29) {
            return checker.checkPermission("android.permission.ACCESS_BACKGROUND_LOCATION");
        }
        return null;
    }

    public final boolean isGranted(String permission) {
        // Any other result counts as not granted.
        return checker.checkPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public PermissionManager() {
        boolean useLegacy = false;
        // The static target SDK value stays -1 while no application context has been available,
        // and -1 selects LegacyPermissionChecker. Example: target 22 on SDK 30 selects
        // ModernPermissionChecker; target 23 selects Legacy.
        int cachedTargetSdk = new TargetSdkCache().targetSdkVersion;
        // Apps targeting SDK 22 or lower that run on SDK 23 or higher use the other checker
        if (cachedTargetSdk != -1 && cachedTargetSdk <= 22 && Build.VERSION.SDK_INT >= 23) {
            useLegacy = true;
        }
        if (useLegacy) {
            this.checker = new ModernPermissionChecker();
        } else {
            this.checker = new LegacyPermissionChecker();
        }
    }

    public boolean hasFineLocation() {
        return isGranted("android.permission.ACCESS_FINE_LOCATION");
    }

    public boolean hasLocation() {
        return hasFineLocation() || isGranted("android.permission.ACCESS_COARSE_LOCATION");
    }

    public boolean hasNetworkState() {
        return isGranted("android.permission.ACCESS_NETWORK_STATE");
    }

    public boolean hasPhoneState() {
        return isGranted("android.permission.READ_PHONE_STATE");
    }
}

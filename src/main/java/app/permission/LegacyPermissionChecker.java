package app.permission;

import app.sdk.RaltaTiaSdk;

public class LegacyPermissionChecker implements PermissionChecker {
    @Override
    public int checkPermission(String permission) {
        // Chosen by PermissionManager in every case except the old-target-SDK one.
        return b.f.e.a_2.a(RaltaTiaSdk.appContext, permission);
    }
}

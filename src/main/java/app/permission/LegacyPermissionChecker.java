package app.permission;

import androidx.core.content.ContextCompat;

import app.DataCollectionSdk;

public class LegacyPermissionChecker implements PermissionChecker {
    @Override
    public int checkPermission(String permission) {
        // Chosen by PermissionManager in every case except the old-target-SDK one.
        return ContextCompat.checkSelfPermission(DataCollectionSdk.appContext, permission);
    }
}

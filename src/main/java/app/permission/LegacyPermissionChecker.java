/*
 * Answers a permission check by passing the SDK's stored application context and the permission
 * name to ContextCompat.checkSelfPermission.
 */
package app.permission;

import androidx.core.content.ContextCompat;

import app.sdk.RaltaTiaSdk;

public class LegacyPermissionChecker implements PermissionChecker {
    @Override
    public int checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(RaltaTiaSdk.appContext, permission);
    }
}

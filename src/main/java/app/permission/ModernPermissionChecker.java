/*
 * Answers a permission check through androidx PermissionChecker.checkSelfPermission, using the
 * SDK's stored application context.
 */
package app.permission;

import app.sdk.RaltaTiaSdk;

public class ModernPermissionChecker implements PermissionChecker {
    @Override
    public int checkPermission(String permission) {
        return androidx.core.content.PermissionChecker.checkSelfPermission(RaltaTiaSdk.appContext, permission);
    }
}

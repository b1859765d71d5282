/*
 * Abstraction over a permission lookup that returns an int result for a permission name.
 */
package app.permission;

public interface PermissionChecker {
    int checkPermission(String permission);
}

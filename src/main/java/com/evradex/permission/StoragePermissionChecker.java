/*
 * Applies the shared PermissionChecker flow to reading external storage, through one eagerly built
 * instance that uses the preference prefix "storage" and REQ_STORAGE.
 */
package com.evradex.permission;

public class StoragePermissionChecker extends PermissionChecker {
    private static final StoragePermissionChecker INSTANCE = new StoragePermissionChecker();

    private StoragePermissionChecker() {
        super("storage", PermissionsHelper.REQ_STORAGE, PermissionsHelper.STORAGE);
    }

    public static StoragePermissionChecker getInstance() {
        return INSTANCE;
    }
}

/*
 * Applies the shared PermissionChecker flow to the camera permission, through one eagerly built
 * instance that uses the preference prefix "camera" and REQ_CAMERA.
 */
package com.evradex.permission;

public class CameraPermissionChecker extends PermissionChecker {
    private static final CameraPermissionChecker INSTANCE = new CameraPermissionChecker();

    private CameraPermissionChecker() {
        super("camera", PermissionsHelper.REQ_CAMERA, PermissionsHelper.CAMERA);
    }

    public static CameraPermissionChecker getInstance() {
        return INSTANCE;
    }
}

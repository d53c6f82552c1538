/*
 * A lazily created singleton that pairs permission sets with their request codes and checks or
 * requests them through EasyPermissions. Only the latest listener is kept, so a new request
 * replaces the listener of one still pending, and getListener is how the forwarded answer reaches
 * it. It also keeps a last location request time for callers.
 */
package com.evradex.permission;

import android.Manifest;
import android.app.Activity;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Asks for permissions through EasyPermissions. The asking activity forwards the system's answer
 * to EasyPermissions, and its callbacks call the listener kept here.
 */
public class PermissionsHelper {
    /**
     * Each request uses its own code so its answer can be told apart from the others.
     */
    public static final int REQ_LOCATION = 1001;
    public static final int REQ_CAMERA = 1002;
    public static final int REQ_CAMERA_STORAGE = 1003;
    public static final int REQ_STORAGE = 1004;

    /**
     * hasLocationPermission is true only when both fine and coarse are granted, since
     * hasPermissions checks every entry.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    static final String[] CAMERA = {Manifest.permission.CAMERA};
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    private static PermissionsHelper sInstance;
    private PermissionsRequestListener mListener;
    /**
     * Only stored and returned here; this class never compares or updates it itself.
     */
    private long mLastLocationRequestTime;

    public static synchronized PermissionsHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionsHelper();
        }
        return sInstance;
    }

    public boolean hasLocationPermission(Activity activity) {
        return EasyPermissions.hasPermissions(activity, LOCATION);
    }

    public boolean hasCameraPermission(Activity activity) {
        return EasyPermissions.hasPermissions(activity, CAMERA);
    }

    public boolean hasStoragePermission(Activity activity) {
        return EasyPermissions.hasPermissions(activity, STORAGE);
    }

    public void requestLocationPermission(Activity activity, PermissionsRequestListener listener) {
        request(activity, listener, REQ_LOCATION, LOCATION);
    }

    public void requestCameraPermission(Activity activity, PermissionsRequestListener listener) {
        request(activity, listener, REQ_CAMERA, CAMERA);
    }

    void request(Activity activity, PermissionsRequestListener listener, int requestCode, String[] perms) {
        mListener = listener;
        // The request is posted to the UI thread so callers on other threads can use it; the
        // rationale text passed is empty.
        activity.runOnUiThread(() -> EasyPermissions.requestPermissions(activity, "", requestCode, perms));
    }

    public PermissionsRequestListener getListener() {
        return mListener;
    }

    public long getLastLocationRequestTime() {
        return mLastLocationRequestTime;
    }

    public void setLastLocationRequestTime(long time) {
        mLastLocationRequestTime = time;
    }
}

/*
 * Subclasses supply a name, a request code and a permission list. The name prefixes two
 * preferences: one marks that the check has run and one counts denials. showPermissionTipDlg shows
 * a tip and, on OK, hands the request to PermissionsHelper. Each system denial raises the stored
 * count that canRequestPermission reads. The listener learns the outcome, and on a denial or
 * cancel it gets the first permission of the list.
 */
package com.evradex.permission;

import android.app.Activity;
import android.view.View;

import com.evradex.utils.DialogUtil;
import com.evradex.utils.OnDialogListener;
import com.evradex.utils.PreferencesUtil;
import com.evradex.utils.TypeConvert;

/**
 * One permission's asking flow: a tip before the first request, then the system's request, which
 * Android stops showing after two denials.
 */
public abstract class PermissionChecker {

    public interface OnPermissionDlgListener {
        void onGotPermission();

        void onPermissionForbidden(String deniedPermission);
    }

    private final String mName;
    private final int mRequestCode;
    private final String[] mPermissions;

    PermissionChecker(String name, int requestCode, String[] permissions) {
        mName = name;
        mRequestCode = requestCode;
        mPermissions = permissions;
    }

    /**
     * True only the first time it is asked.
     */
    public boolean isFirstTimeCheck(Activity activity) {
        // Reading and saving happen in one call, so a second call returns false even if the caller
        // ignored the first result.
        boolean first = !PreferencesUtil.readBoolean(activity, mName + "_checked", false);
        PreferencesUtil.saveBoolean(activity, mName + "_checked", true);
        return first;
    }

    public void showPermissionTipDlg(final Activity activity, String tip, final OnPermissionDlgListener listener) {
        DialogUtil.showTipDlg(activity, tip, new OnDialogListener() {
            @Override
            public void onOkClick(View view) {
                requestPermission(activity, listener);
            }

            @Override
            public void onCancelClick(View view) {
                // A cancel counts as forbidden but, unlike a system denial, does not raise the
                // denial count.
                listener.onPermissionForbidden(mPermissions[0]);
            }
        });
    }

    public boolean canRequestPermission(Activity activity) {
        // With a count of 0 or 1 it returns true, and after the second recorded denial it returns
        // false.
        return deniedCount(activity) < 2;
    }

    public void requestPermission(final Activity activity, final OnPermissionDlgListener listener) {
        PermissionsHelper.getInstance().request(activity, new PermissionsRequestListener() {
            @Override
            public void onGot() {
                listener.onGotPermission();
            }

            @Override
            public void onGotFailed(String message) {
                // The count is stored as a String and read back through TypeConvert, so "1"
                // becomes "2".
                PreferencesUtil.saveString(activity, mName + "_denied", String.valueOf(deniedCount(activity) + 1));
                listener.onPermissionForbidden(mPermissions[0]);
            }
        }, mRequestCode, mPermissions);
    }

    private int deniedCount(Activity activity) {
        return TypeConvert.toInt(PreferencesUtil.readString(activity, mName + "_denied", "0"));
    }
}

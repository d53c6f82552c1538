package com.evradex.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.evradex.MainActivity;
import com.evradex.common.YkcApp;
import com.evradex.permission.PermissionsHelper;

public class PermissionUtil {

    /**
     * @return 0 when the main screen holds the location permission; else -1, after the tip
     * dialog that leads to the app's settings when showDlg is set
     */
    public static int checkLocationPermission(String tip, boolean showDlg) {
        final MainActivity activity = YkcApp.getInstance().getMainActivity();
        if (PermissionsHelper.getInstance().hasLocationPermission(activity)) {
            return 0;
        }
        if (showDlg) {
            DialogUtil.showTipDlg(activity, tip, new OnDialogListener() {
                @Override
                public void onOkClick(View view) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                }

                @Override
                public void onCancelClick(View view) {
                }
            });
        }
        return -1;
    }
}

/*
 * Keeps at most one progress dialog in a static field, so showing a new one and hiding always
 * refer to the latest dialog.
 */
package com.evradex.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's loading dialog; one at a time.
 */
public class ALiteLoadingDialog {
    private static ProgressDialog sDialog;

    public static void showDialog(Context context, String msg, int style, boolean cancelable,
                                  DialogInterface.OnCancelListener listener) {
        // Dismisses the old dialog first, so a second show does not leave the first one on screen.
        hideDialog();
        // The spinner has no percent; the listener runs only when a cancelable dialog is
        // cancelled.
        sDialog = ProgressDialog.show(context, null, msg, true, cancelable, listener);
    }

    public static void hideDialog() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so nothing keeps the old dialog.
        sDialog = null;
    }
}

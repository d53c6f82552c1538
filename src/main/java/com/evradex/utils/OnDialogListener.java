/*
 * Answers the two buttons of a tip dialog; DialogUtil passes null as the view.
 */
package com.evradex.utils;

import android.view.View;

public interface OnDialogListener {
    void onOkClick(View view);

    void onCancelClick(View view);
}

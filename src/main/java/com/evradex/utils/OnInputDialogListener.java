/*
 * Receives the number typed in the input dialog, trimmed of surrounding spaces.
 */
package com.evradex.utils;

public interface OnInputDialogListener {
    void onInput(String input);
}

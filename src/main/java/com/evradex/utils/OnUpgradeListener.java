/*
 * Choice made in the upgrade dialog: update from the URL, or skip.
 */
package com.evradex.utils;

public interface OnUpgradeListener {
    void goUpgrade(String downloadUrl);

    void skipUpgrade();
}

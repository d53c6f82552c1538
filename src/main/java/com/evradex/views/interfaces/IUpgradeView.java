/*
 * Result of an upgrade check: whether a newer version exists and its details, or an error.
 */
package com.evradex.views.interfaces;

import com.evradex.model.bean.UpgradeBean;

public interface IUpgradeView {
    void onGetUpgradeSuccess(boolean hasUpgrade, UpgradeBean upgrade);

    void onGetUpgradeFailed(String error);
}

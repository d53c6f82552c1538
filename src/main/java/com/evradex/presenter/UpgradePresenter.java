/*
 * Sends the local version to the upgrade endpoint, parses the body into an UpgradeBean and tells
 * the view whether the server's app version is higher, passing the bean along. Only versionNo
 * takes part in the comparison, and the H5 fields are passed on untouched. A parse failure and an
 * empty body both report the same version error.
 */
package com.evradex.presenter;

import android.content.Context;

import com.evradex.BuildConfig;
import com.evradex.model.bean.UpgradeBean;
import com.evradex.network.H5HttpUtils;
import com.evradex.utils.TypeConvert;
import com.evradex.views.interfaces.IUpgradeView;
import com.google.gson.Gson;

/**
 * Asks the server for the newest app and H5 versions; hasUpgrade when the app's is higher than
 * the local one.
 */
public class UpgradePresenter {
    private final IUpgradeView mView;

    public UpgradePresenter(Context context, IUpgradeView view) {
        mView = view;
    }

    public void doCheckUpgrde(final String localVersionName) {
        new H5HttpUtils(new H5HttpUtils.HttpResponseListener() {
            @Override
            public void onSuccess(String response) {
                UpgradeBean upgrade;
                try {
                    upgrade = new Gson().fromJson(response, UpgradeBean.class);
                } catch (RuntimeException e) {
                    // A malformed body becomes null, so it takes the same path as the null check
                    // below and gives one message.
                    upgrade = null;
                }
                if (upgrade == null) {
                    mView.onGetUpgradeFailed("版本信息错误");
                    return;
                }
                mView.onGetUpgradeSuccess(isHigher(upgrade.getVersionNo(), localVersionName), upgrade);
            }

            @Override
            public void onFailed(String errorMessage) {
                mView.onGetUpgradeFailed(errorMessage);
            }
        }).doRequest("{\"url\":\"/app/upgrade?operatorId=" + BuildConfig.BUSSINESS_CODE + "&versionNo="
                + localVersionName + "\",\"method\":\"GET\"}");
    }

    /**
     * Compares dotted versions part by part: "1.10.0" is higher than "1.3.0".
     */
    private static boolean isHigher(String remote, String local) {
        String[] r = String.valueOf(remote).split("\\.");
        String[] l = String.valueOf(local).split("\\.");
        // Missing parts count as 0, so "1.2" equals "1.2.0" and is not higher.
        for (int i = 0; i < Math.max(r.length, l.length); i++) {
            // For example, "1.10.0" against "1.3.0": 1 equals 1, then 10 is greater than 3, so the
            // result is true.
            int a = i < r.length ? TypeConvert.toInt(r[i]) : 0;
            int b = i < l.length ? TypeConvert.toInt(l[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        // Equal versions return false, so no upgrade is offered.
        return false;
    }
}

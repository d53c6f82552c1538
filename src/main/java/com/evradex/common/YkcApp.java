/*
 * Keeps the Application instance reachable statically and holds state shared across the app: the
 * current MainActivity and the H5 folder. Third-party SDKs start at launch only when the privacy
 * flag was stored as "1"; otherwise they wait for an explicit initSdks call.
 */
package com.evradex.common;

import android.app.Application;

import com.evradex.MainActivity;
import com.evradex.utils.PreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.smtt.sdk.QbSdk;

public class YkcApp extends Application {
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static YkcApp sInstance;
    private MainActivity mMainActivity;
    /**
     * The folder of the unzipped H5 bundle; "" for the bundled page.
     */
    private String mH5Url = "";

    public static YkcApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // SDKs start only once the privacy terms are accepted.
        if ("1".equals(PreferencesUtil.readString(this, "has_ask_privacy", "0"))) {
            initSdks();
        }
    }

    public void initSdks() {
        // The isInited guard lets initSdks be called more than once without initialising the
        // loader twice.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    public void initX5WebCore() {
        // With a null callback, nothing here learns when the X5 core has finished loading.
        QbSdk.initX5Environment(this, null);
    }

    public MainActivity getMainActivity() {
        return mMainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    public String getH5Url() {
        return mH5Url;
    }

    public void setH5Url(String h5Url) {
        mH5Url = h5Url;
    }
}

/*
 * Runs the launch screen: it gates startup on a stored privacy consent, then requests an
 * advertisement, then checks for an app upgrade and for a newer H5 resource package before moving
 * on to the guide or main screen. The steps are chained through callbacks. resume or the privacy
 * dialog starts the ad request, and either ad callback calls onAdChecked, which starts the upgrade
 * check whose callbacks lead to checkH5Version. Each branch ends by setting the app's H5 path
 * (empty when no local package is used) and calling startCountDown, either directly or after a
 * download and unpack. Three Handlers bring timer ticks, download progress and unpack completion
 * back to the thread that created them.
 */
package com.evradex.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evradex.MainActivity;
import com.evradex.R;
import com.evradex.bean.Advertisting;
import com.evradex.common.YkcApp;
import com.evradex.model.bean.UpgradeBean;
import com.evradex.network.upgrade.DownloadManagerUtil;
import com.evradex.network.upgrade.FileDownloader;
import com.evradex.network.upgrade.FolderUtil;
import com.evradex.presenter.AdvertisingPresenter;
import com.evradex.presenter.UpgradePresenter;
import com.evradex.utils.DialogUtil;
import com.evradex.utils.OnDialogListener;
import com.evradex.utils.OnUpgradeListener;
import com.evradex.utils.PreferencesUtil;
import com.evradex.utils.TypeConvert;
import com.evradex.utils.Utils;
import com.evradex.views.ALiteLoadingDialog;
import com.evradex.views.YKCProgress;
import com.evradex.views.interfaces.IGetAdvertisingView;
import com.evradex.views.interfaces.IUpgradeView;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends BaseActivity implements IUpgradeView, IGetAdvertisingView {

    private static final String TAG = "LoadingActivity";
    private boolean mIsLoadingAd = false;
    /**
     * Cleared once an H5 package has to be downloaded or unpacked, so the startCountDown that
     * follows the unpack leaves at once instead of showing the skip countdown.
     */
    private boolean showCountDown = true;
    private ImageView mIvAd;
    private TextView mTvSkip;

    /**
     * Set by onAdChecked; a later resume then goes straight to jumpToMain instead of requesting
     * the ad again.
     */
    private boolean hasCheckAd = false;

    /**
     * Counts down from 3 to 0 with one tick per message, and the screen is left when a message
     * sees 0.
     */
    private int mTick = 3;// 显示3秒
    private TimerTask mTask;
    private Timer mTimer;

    /**
     * Created without a Looper argument, so it runs on the thread that built the activity; timer
     * ticks from the Timer thread are posted here so the label is updated there. With mTick = 3
     * and a 1000 ms period, the label shows 3, 2, 1, 0 and the fourth message, about three seconds
     * after start, calls jumpToMain.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mTvSkip != null) {
                mTvSkip.setText("跳过 " + mTick);
            }
            if (mTick == 0) {
                jumpToMain();
            }
            mTick--;
        }
    };

    private DownloadManagerUtil downloadManagerUtil;
    /**
     * Zero means no system download is pending; doUpdate relies on this to decide whether to clear
     * an earlier task.
     */
    private long downLoadId = 0;

    /**
     * msg.what carries the download percentage, so progress reported by the downloader is applied
     * to the progress view on this handler's thread.
     */
    private Handler hDownloadFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showUpdatingProgress(msg.what);
        }
    };

    @BindView(R.id.ly_h5_updating)
    LinearLayout lyUpdating;

    @BindView(R.id.pv_update)
    YKCProgress mPvUpdate;

    /**
     * Receives the message sent by the unpack thread in unzipFile; it hides the progress view and
     * resumes the normal countdown flow.
     */
    private Handler hUpdate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mPvUpdate.hide();
            startCountDown();
        }
    };

    private String cityId;

    private boolean hasCheckPrivacy;// 是否已检查隐私政策

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loading;
    }

    DisplayImageOptions imageOptions;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mIvAd = findViewById(R.id.iv_loading_ad);
        mTvSkip = findViewById(R.id.tv_loading_skip);
        mTvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToMain();
            }
        });
        TextView tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText("V" + Utils.getVersionName(this));

        // RGB_565 uses two bytes per pixel instead of four for ARGB_8888, and the ad image is
        // cached on disk only, not in memory.
        imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initData() {
        // The privacy dialog is needed only while the stored "has_ask_privacy" value is still the
        // default "0"; checkPrivacy writes "1" on acceptance.
        hasCheckPrivacy = !needCheckPrivacy();
    }

    @Override
    public void destroy() {
        Log.d("LoadingA", "LoadingA");
        // Cancels the timer so it stops posting ticks that would call jumpToMain after the
        // activity is destroyed.
        stopCountDown();
    }

    @Override
    protected void resume() {
        // Decides the next step on every resume: ask for privacy consent first, then request the
        // ad once, and leave for the next screen if the ad has already been handled.
        if (hasCheckPrivacy) {
            if (!hasCheckAd) {
                getAdvertising();
            } else {
                jumpToMain();
            }
        } else {
            checkPrivacy();
        }
    }

    @Override
    protected void pause() {
    }

    private void checkPrivacy() {
        // Accepting stores the consent and initialises the SDKs through the application before any
        // ad or upgrade request runs; cancelling exits the app.
        DialogUtil.showPrivacy(this, "", new OnDialogListener() {
            @Override
            public void onOkClick(View v) {
                hasCheckPrivacy = true;
                PreferencesUtil.saveString(getApplicationContext(), "has_ask_privacy", "1");
                YkcApp.getInstance().initSdks();
                // 检查广告
                if (!hasCheckAd) {
                    getAdvertising();
                } else {
                    jumpToMain();
                }
            }

            @Override
            public void onCancelClick(View v) {
                hasCheckPrivacy = true;
                exitApp();
            }
        });
    }

    private boolean needCheckPrivacy() {
        String hasAsk = PreferencesUtil.readString(getApplicationContext(), "has_ask_privacy", "0");
        return "0".equals(hasAsk);
    }

    private void jumpToMain() {
        stopCountDown();
        // The "GUIDE_V0" flag defaults to true, so the guide screen is shown until something
        // stores false for it.
        if (PreferencesUtil.readBoolean(this, "GUIDE_V0", true)) {
            jumpToPage(GuideActivity.class, null, true);
        } else {
            jumpToPage(MainActivity.class, null, true);
        }
    }

    //倒计时显示
    private void startCountDown() {
        // When showCountDown has been cleared, setting mTick to 0 makes the single handler message
        // jump to the next screen at once.
        if (!showCountDown) {
            mTick = 0;
            mHandler.sendEmptyMessage(0);
        } else {
            mTick = 3;
            lyUpdating.setVisibility(View.INVISIBLE);
            mTvSkip.setVisibility(View.VISIBLE);
            mTimer = new Timer();
            mTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(0);
                }
            };
            // No initial delay, so the first tick (showing 3) arrives immediately and the rest
            // arrive one second apart.
            mTimer.schedule(mTask, 0, 1000);
        }
    }

    private void stopCountDown() {
        if (mTask != null) {
            mTask.cancel();// 关闭定时任务
        }
        if (mTimer != null) {
            mTimer.cancel();// 关闭定时器
        }
    }

    @Override
    public void onGetUpgradeSuccess(boolean hasUpgrade, UpgradeBean upgrade) {
        Log.d("VUE-APP resource update", "getAdver resource update success ");
        hideProgress();
        if (hasUpgrade) {
            // Only the string "1" counts as forced. A skipped version is honoured only when the
            // update is not forced; otherwise the dialog is shown again.
            boolean forceUpdate = "1".equals(upgrade.getIsForceUpdateFlag());
            // The skip key includes the version number, so skipping one version does not suppress
            // the dialog for a later one.
            boolean hasSkipUpgrade = PreferencesUtil.readBoolean(this, "skip_" + upgrade.getVersionNo(), false);
            if (hasSkipUpgrade && !forceUpdate) {
                checkH5Version(upgrade);
            } else {
                DialogUtil.showUpdateDialog(this, upgrade, new OnUpgradeListener() {
                    @Override
                    public void goUpgrade(String downloadUrl) {
                        doUpdate(downloadUrl);
                    }

                    @Override
                    public void skipUpgrade() {
                        checkH5Version(upgrade);
                    }
                });
            }
        } else {
            checkH5Version(upgrade);
        }
    }

    @Override
    public void onGetUpgradeFailed(String error) {
        Log.d("VUE-APP resource update", "getAdver resource update " + error);
        hideProgress();
        // On a failed check, the H5 path is cleared so no local package is used, and the countdown
        // continues as usual.
        YkcApp.getInstance().setH5Url("");
        startCountDown();
    }

    public void checkUpgrade() {
        UpgradePresenter presenter = new UpgradePresenter(this, this);
        presenter.doCheckUpgrde(Utils.getVersionName(this));
    }

    public void doUpdate(String downloadUrl) {
        if (downloadManagerUtil == null) {
            downloadManagerUtil = new DownloadManagerUtil(this);
        }
        // Clears any earlier download task before starting a new one, so only one APK download is
        // tracked in downLoadId.
        if (downLoadId != 0) {
            downloadManagerUtil.clearCurrentTask(downLoadId);
            downLoadId = 0;
        }
        downLoadId = downloadManagerUtil.download(downloadUrl, Utils.getString(R.string.app_name),
                "下载完成后点击安装");
    }

    @Override
    public void hideProgress() {
        // Posted to the UI thread so presenter callbacks can call it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ALiteLoadingDialog.hideDialog();
            }
        });
    }

    private void checkH5Version(UpgradeBean upgrade) {
        Log.d("H5VERSION", "H5VERSION " + upgrade.toString());
        // Without both a remote H5 version and a download URL there is nothing to fetch, so no
        // local package is used.
        if (Utils.isStringEmpty(upgrade.getH5VersionNo()) || Utils.isStringEmpty(upgrade.getH5Url())) {
            YkcApp.getInstance().setH5Url("");
            startCountDown();
        } else {
            hideProgress();
            String newH5Version = upgrade.getH5VersionNo();
            String oldH5Version = "23.04.06.06".replace(".", "");
            newH5Version = newH5Version.replace(".", "");
            int local = TypeConvert.toInt(oldH5Version);
            int remote = TypeConvert.toInt(newH5Version);
            if (local >= remote) {
                Log.d("VUE-APP resource update", "VUE-APP resource update 本地版本比较新 ");
                YkcApp.getInstance().setH5Url("");
                startCountDown();
            } else {
                String exPath = YkcApp.getInstance().getApplicationContext().getExternalCacheDir().getAbsolutePath();
                // Each H5 version is unpacked into its own folder under the external cache's .H5
                // directory, named by the dotted version string.
                String folderPath = exPath + "/.H5/" + upgrade.getH5VersionNo();
                File folder = new File(folderPath);
                // An existing folder is reused only if FolderUtil reports its auth marker, which
                // genFolderAuth writes after a successful unpack; a partly unpacked folder lacks
                // it.
                if (folder.exists() && FolderUtil.isFolderAuthed(folderPath)) {
                    hideProgress();
                    Log.d("VUE-APP resource update", "VUE-APP resource update 本地存在最新的版本 ");
                    YkcApp.getInstance().setH5Url(folderPath);
                    startCountDown();
                } else {
                    // Switches the screen from the skip countdown to the update progress view for
                    // the download and unpack.
                    showCountDown = false;
                    lyUpdating.setVisibility(View.VISIBLE);
                    mTvSkip.setVisibility(View.INVISIBLE);
                    // The downloaded archive sits next to the target folder, with the same name
                    // plus ".rar".
                    String filePath = folderPath + ".rar";
                    File file = new File(filePath);
                    if (file.exists()) {
                        Log.d("VUE-APP resource update", "VUE-APP resource update 本地存在最新版本的压缩包 ");
                        unzipFile(filePath, folderPath);
                    } else {
                        Log.d("VUE-APP resource update", "VUE-APP resource update 从服务器下载最新版本 ");
                        File parent = new File(exPath + "/.H5");
                        if (parent.exists()) {
                            // Removes the whole .H5 directory, including older versions, before
                            // downloading a new archive.
                            Utils.deleteFile(parent);
                        }
                        FileDownloader.getInstance().downloadFile(upgrade.getH5Url(),
                                filePath, new FileDownloader.DownLoadListener() {
                                    @Override
                                    public void onDownloading(int progress) {
                                        Log.d("downloading file", "downloading file " + progress);
                                        hDownloadFile.sendEmptyMessage(progress);
                                    }

                                    @Override
                                    public void onDownloadSuccess() {
                                        Log.d("downloading file", "downloading file success");
                                        Log.d("downloading file", "downloading file zip start");
                                        // Forces the progress bar to 100 before unpacking, because
                                        // the last reported progress may be lower.
                                        hDownloadFile.sendEmptyMessage(100);
                                        unzipFile(filePath, folderPath);
                                        Log.d("downloading file", "downloading file zip end");
                                    }

                                    @Override
                                    public void onDownloadFailed(String error) {
                                        Log.d("downloading file", "downloading file failed" + error);
                                        YkcApp.getInstance().setH5Url("");
                                        // A failed download falls back to the built-in resources
                                        // and continues to the countdown; showCountDown is already
                                        // false, so startCountDown jumps straight on.
                                        startCountDown();
                                    }
                                });
                    }
                }
            }
        }
    }

    private void showUpdatingProgress(int progress) {
        mPvUpdate.setProgress(progress);
    }

    /**
     * Unpacking runs on a new thread. The auth marker is written only after a successful unzip,
     * and hUpdate is always signalled so the screen moves on whether or not unzipping worked.
     */
    private void unzipFile(final String filePath, final String folderPath) {
        showUpdatingProgress(100);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Utils.upZip(filePath, folderPath)) {
                    YkcApp.getInstance().setH5Url(folderPath);
                    FolderUtil.genFolderAuth(folderPath);
                } else {
                    YkcApp.getInstance().setH5Url("");
                }
                hUpdate.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("Result", requestCode + " " + permissions.length + " " + grantResults.length);
        // Any permission result marks privacy as handled, whatever was granted.
        hasCheckPrivacy = true;
    }

    private void getAdvertising() {
        // The loading dialog shown here is hidden by hideProgress once the upgrade check reports
        // back.
        ALiteLoadingDialog.showDialog(this, "", 0, false, null);
        AdvertisingPresenter presenter = new AdvertisingPresenter(this, this);
        presenter.getAdvertising();
    }

    private void displayAd(Advertisting advertising) {
        // Only the first ad in the list is shown, and an ad with no image URL leaves the image
        // view unchanged.
        if (advertising != null && !Utils.isStringEmpty(advertising.getAdvertisingImgUrl())) {
            ImageLoader.getInstance().displayImage(advertising.getAdvertisingImgUrl(), mIvAd, imageOptions);
        }
    }

    @Override
    public void onGetAdvertisingSuccess(List<Advertisting> advertisingList) {
        if (!Utils.isListEmpty(advertisingList)) {
            displayAd(advertisingList.get(0));
        }
        Log.d(TAG, "getAdver success");
        onAdChecked();
    }

    @Override
    public void onGetAdvertisingFailed(String error) {
        Log.d(TAG, "getAdver falied");
        onAdChecked();
    }

    /**
     * Both ad callbacks lead here, so the upgrade check runs whether or not the ad request
     * succeeded.
     */
    private void onAdChecked() {
        hasCheckAd = true;
        checkUpgrade();
    }
}

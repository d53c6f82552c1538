/*
 * Runs a QR scanning screen on top of a base scan activity, hands the chosen code to the static
 * listener and then finishes. Codes come from live camera results, an image picked from the album,
 * a typed entry, or a 10001/10002 activity result carrying an SN extra. onResume checks camera
 * permission once, and two flags let a trip to system settings trigger a fresh check and a camera
 * start on return. While several codes are marked on the viewfinder, the torch, input and album
 * controls are hidden until back is pressed or one code is picked.
 */
package com.evradex.activities;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.evradex.R;
import com.evradex.permission.CameraPermissionChecker;
import com.evradex.permission.PermissionChecker;
import com.evradex.permission.PermissionsHelper;
import com.evradex.permission.StoragePermissionChecker;
import com.evradex.tools.picture.PictureHelper;
import com.evradex.tools.picture.PictureTools;
import com.evradex.tools.scan.ScanResultListener;
import com.evradex.utils.DialogUtil;
import com.evradex.utils.OnDialogListener;
import com.evradex.utils.OnInputDialogListener;
import com.evradex.utils.Utils;
import com.evradex.views.ALiteLoadingDialog;
import com.evradex.views.ViewfinderView;
import com.ykccn.qrcoder.BaseScanActivity;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class NewScanActivity extends BaseScanActivity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "NewScanActivity";
    /**
     * Static, so one listener is shared by every instance and outlives the activity. Each delivery
     * path skips the callback when it is null but still finishes.
     */
    public static ScanResultListener sScanResultListener;
    private ViewfinderView viewfinderView;

    private ImageView ivResult;

    private ConstraintLayout clyTopBar;
    private ConstraintLayout clyLight;
    private TextView tvLightStatus;
    private ConstraintLayout clyInputCode;
    private ConstraintLayout clyOpenAlbum;

    /**
     * Set when the camera dialog sends the user to app settings. On the next checked onResume, a
     * granted permission then starts the camera, and the flag is cleared after that check.
     */
    private boolean isGo2Setting;

    /**
     * Makes the permission block in onResume run only once. It is reset only by the OK button of
     * the camera settings dialog.
     */
    private boolean hasCheckPermission;

    @Override
    protected int layoutId() {
        return R.layout.activity_new_scan;
    }

    @Override
    protected int previewViewId() {
        return R.id.previewView;
    }

    @Override
    protected void initViews() {
        clyTopBar = findViewById(R.id.cly_top_bar);
        ivResult = findViewById(R.id.ivResult);
        viewfinderView = findViewById(R.id.viewfinderView);

        tvLightStatus = findViewById(R.id.tv_scan_light_sn);

        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        clyLight = findViewById(R.id.cly_lights);
        findViewById(R.id.iv_scan_light_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOnOrOffLight();
            }
        });

        clyInputCode = findViewById(R.id.cly_input_pile_no);
        findViewById(R.id.iv_scan_input_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInputClick();
            }
        });

        clyOpenAlbum = findViewById(R.id.cly_input_open_album);
        findViewById(R.id.iv_scan_album_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOpenAlbum();
            }
        });

        // Runs after the views are found, because adjustUI pads clyTopBar.
        setStatusDark(true);
        adjustUI();
    }

    @Override
    protected boolean hasCameraPermission() {
        return PermissionsHelper.getInstance().hasCameraPermission(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Guarded so that resumes caused by permission dialogs do not start another round of
        // checks.
        if (!hasCheckPermission) {
            hasCheckPermission = true;

            if (!PermissionsHelper.getInstance().hasCameraPermission(this)) {
                // On the checker's first-time check its tip dialog is used, and a denial there
                // only shows a toast. On later checks, a denial or a permission that can no longer
                // be requested leads to go2PermissionDlg.
                if (CameraPermissionChecker.getInstance().isFirstTimeCheck(this)) {
                    CameraPermissionChecker.getInstance().showPermissionTipDlg(this, "需要打开相机权限才能使用拍照功能", new PermissionChecker.OnPermissionDlgListener() {
                        @Override
                        public void onGotPermission() {
                            startCamera();
                        }

                        @Override
                        public void onPermissionForbidden(String deniedPermission) {
                            Utils.showToast(NewScanActivity.this, "需要打开相机权限才能使用扫码功能");
                        }
                    });
                } else {
                    if (CameraPermissionChecker.getInstance().canRequestPermission(this)) {
                        CameraPermissionChecker.getInstance().requestPermission(this, new PermissionChecker.OnPermissionDlgListener() {
                            @Override
                            public void onGotPermission() {
                                startCamera();
                            }

                            @Override
                            public void onPermissionForbidden(String deniedPermission) {
                                go2PermissionDlg();
                            }
                        });
                    } else {
                        go2PermissionDlg();
                    }
                }
            } else {
                // Permission is already granted. The camera is started here only after a return
                // from settings; otherwise nothing is started in this branch.
                if (isGo2Setting) {
                    startCamera();
                }
            }
            // Cleared on every checked resume, so a later ordinary resume does not start the
            // camera again.
            isGo2Setting = false;
        }
    }

    /**
     * OK opens this app's system settings page and re-arms the resume check through both flags.
     * Cancel closes the scanner.
     */
    private void go2PermissionDlg() {
        DialogUtil.showTipDlg(this, "需要打开相机权限才能使用扫码功能", new OnDialogListener() {
            @Override
            public void onOkClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);

                hasCheckPermission = false;
                isGo2Setting = true;
            }

            @Override
            public void onCancelClick(View v) {
                finish();
            }
        });
    }

    /**
     * Time of the last accepted torch tap in milliseconds. Zero lets the first tap through.
     */
    private long lastClickLight = 0;
    private void turnOnOrOffLight() {
        if (isShowingScanResult()) {
            return;
        }

        // Taps within 1000 ms of the last accepted one are rejected without updating the stamp.
        // For example, a tap at 5000 is accepted, one at 5600 is rejected, and one at 6100 is
        // accepted.
        long now = System.currentTimeMillis();
        if (now - lastClickLight < 1000) {
            Utils.showToast(this, "操作太频繁");
            return;
        }
        // Stamped before the support check, so a tap on a device without a torch still starts the
        // 1000 ms window.
        lastClickLight = now;

        if (!isLightSupported()) {
            return;
        }

        // The label follows the new torch state, taken from the open_light or close_light string.
        if (isLightOn()) {
            turnOffLight();
            tvLightStatus.setText(Utils.getString(R.string.open_light));
        } else {
            turnOnLight();
            tvLightStatus.setText(Utils.getString(R.string.close_light));
        }
    }

    /**
     * True while the viewfinder shows points for a multi-code result. The torch, input and album
     * handlers return early in that state.
     */
    private boolean isShowingScanResult() {
        return viewfinderView.isShowPoints();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden controls give up their layout space.
     */
    private void showCommonViews(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        clyLight.setVisibility(visibility);
        clyInputCode.setVisibility(visibility);
        clyOpenAlbum.setVisibility(visibility);
    }

    private void onInputClick() {
        if (isShowingScanResult()) {
            return;
        }

        DialogUtil.showInputDialog(this, new OnInputDialogListener() {
            @Override
            public void onInput(String input) {
                // With no listener, the input is not checked and the screen simply closes. With a
                // listener, empty input shows a toast and returns before finish, so the screen
                // stays open.
                if (sScanResultListener != null) {
                    if (Utils.isStringEmpty(input)) {
                        Utils.showToast(NewScanActivity.this, Utils.getString(R.string.pile_empty));
                        return;
                    }

                    // Passes true, as the 10001/10002 path does, while camera and album results go
                    // through handlerResult with false.
                    sScanResultListener.onScanSuccess(input, true);
                }
                finish();
            }
        });
    }

    private void onOpenAlbum() {
        if (isShowingScanResult()) {
            return;
        }

        tryParseFromAlbum();
    }

    /**
     * Follows the same storage-permission sequence as the camera check in onResume. Each grant
     * opens the album picker, whose result comes back to onActivityResult.
     */
    private void tryParseFromAlbum() {
        if (PermissionsHelper.getInstance().hasStoragePermission(this)) {
            PictureTools.openAlbumIntent(this);
        } else {
            if (StoragePermissionChecker.getInstance().isFirstTimeCheck(this)) {
                StoragePermissionChecker.getInstance().showPermissionTipDlg(this, "解析终端编码，需要打开访问文件和相册的权限", new PermissionChecker.OnPermissionDlgListener() {
                    @Override
                    public void onGotPermission() {
                        PictureTools.openAlbumIntent(NewScanActivity.this);
                    }

                    @Override
                    public void onPermissionForbidden(String deniedPermission) {
                        Utils.showToast(NewScanActivity.this, "解析终端编码需要访问和文件和相册权限");
                    }
                });
            } else {
                if (StoragePermissionChecker.getInstance().canRequestPermission(this)) {
                    StoragePermissionChecker.getInstance().requestPermission(this, new PermissionChecker.OnPermissionDlgListener() {
                        @Override
                        public void onGotPermission() {
                            PictureTools.openAlbumIntent(NewScanActivity.this);
                        }

                        @Override
                        public void onPermissionForbidden(String deniedPermission) {
                            showStoragePermissionDlg();
                        }
                    });
                } else {
                    showStoragePermissionDlg();
                }
            }
        }
    }

    /**
     * Unlike go2PermissionDlg, OK here sets no resume flags, so the album is not opened
     * automatically after returning from settings. Cancel finishes the screen.
     */
    private void showStoragePermissionDlg() {
        DialogUtil.showTipDlg(this, "解析终端编码需要访问和文件和相册权限", new OnDialogListener() {
            @Override
            public void onOkClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }

            @Override
            public void onCancelClick(View v) {
                finish();
            }
        });
    }

    /**
     * Pads the top bar by the status bar height so its content starts below it. A 72 px status
     * bar, for example, gives a top padding of 72.
     */
    private void adjustUI() {
        int statusBarHeight = Utils.getStatusBarHeight(this);
        clyTopBar.setPadding(0, statusBarHeight, 0, 0);
    }

    public void setStatusDark(boolean isDark) {
        // Posted to the UI thread so it can be called from any thread. isDark is captured by the
        // runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDark) {
                    // Dark text is requested only where ImmersionBar reports support for it. Light
                    // text is applied with no check.
                    if (ImmersionBar.isSupportStatusBarDarkFont()) {
                        ImmersionBar.with(NewScanActivity.this)
                                .statusBarDarkFont(true)
                                .init();
                    }
                } else {
                    ImmersionBar.with(NewScanActivity.this)
                            .statusBarDarkFont(false)
                            .init();
                }
            }
        });
    }

    @Override
    protected ImageView ivResult() {
        return ivResult;
    }

    /**
     * The viewfinder's current size in pixels. It is 0 before the first layout pass.
     */
    @Override
    protected int resultTargetViewWidth() {
        return viewfinderView.getWidth();
    }

    @Override
    protected int resultTargetViewHeight() {
        return viewfinderView.getHeight();
    }

    @Override
    protected void onScanResult(final List<String> result, final List<Point> points) {
        // Posted to the UI thread because the handling touches views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty list is ignored. A single code is delivered at once. Several codes are
                // drawn as tappable points, and the tapped index selects from this same result
                // list.
                if (!Utils.isListEmpty(result)) {
                    if (result.size() == 1) {
                        handlerResult(result.get(0));
                    } else {
                        viewfinderView.setOnItemClickListener(new ViewfinderView.OnItemClickListener() {
                            @Override
                            public void onItemClick(int pos) {
                                handlerResult(result.get(pos));
                            }
                        });
                        viewfinderView.showResultPoints(points);
                        // Hides the other controls while the user chooses a code; onBackPressed
                        // shows them again.
                        showCommonViews(false);
                    }
                }
            }
        });
    }

    /**
     * Delivers a camera or album code with false. The screen closes even when no listener is set.
     */
    private void handlerResult(String result) {
        if (sScanResultListener != null) {
            Log.d(TAG, result);
            sScanResultListener.onScanSuccess(result, false);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // For request code 112 with RESULT_OK, the returned URI is resolved to a file path. A
            // null intent leaves the URI null.
            if (requestCode == 112) {
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                }
                String filepath = PictureHelper.getAbsolutePath(this, uri);
                // Parsing starts only when the resolved path is non-empty, but it is the URI, not
                // the path, that is handed to the parser.
                if (!Utils.isStringEmpty(filepath)) {
                    parserQrCodeFromImage(uri, new ImgQrCoderParserListener() {
                        @Override
                        public void onParsing() {
                            // The loading dialog stays up from parse start until onResult hides
                            // it.
                            ALiteLoadingDialog.showDialog(NewScanActivity.this, "解析中", 0, false, null);
                        }

                        @Override
                        public void onResult(List<String> result, List<Point> points) {
                            ALiteLoadingDialog.hideDialog();
                            if (!Utils.isListEmpty(result)) {
                                // Only the first decoded code is used, even when the image holds
                                // several.
                                handlerResult(result.get(0));
                            } else {
                                Utils.showToast(getApplicationContext(), "二维码识别失败");
                            }
                        }
                    });
                }
            }
        } else if (requestCode == 10001 && resultCode == 10002) {
            // Result code 10002 for request 10001 carries the code in the SN extra. With no extras
            // bundle, an empty string is delivered.
            Bundle bundle = data.getExtras();
            String scanResult = "";
            if (bundle != null) {
                scanResult = bundle.getString("SN");
            }
            if (sScanResultListener != null) {
                sScanResultListener.onScanSuccess(scanResult, true);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While a multi-code result is shown, back goes back to scanning instead of leaving the
        // screen. It clears the result image, restores the scanner overlay, re-enables analysis
        // and shows the controls again.
        if (viewfinderView.isShowPoints()) {
            ivResult.setImageResource(0);
            viewfinderView.showScanner();
            getCameraScan().setAnalyzeImage(true);
            showCommonViews(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Reports success to the helper's current listener for any request code.
        PermissionsHelper.getInstance().getListener().onGot();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Camera-only and storage-only denials report failure with an empty message. A combined
        // camera and storage denial instead offers the settings tip. Other request codes are
        // ignored.
        if (requestCode == PermissionsHelper.REQ_CAMERA) {
            PermissionsHelper.getInstance().getListener().onGotFailed("");
        } else if (requestCode == PermissionsHelper.REQ_CAMERA_STORAGE) {
            askWhenPermissionForbiden("请在\"设置\">\"隐私\">\"权限管理\">\"存储\"中允许\"示例应用\"使用");
        } else if (requestCode == PermissionsHelper.REQ_STORAGE) {
            PermissionsHelper.getInstance().getListener().onGotFailed("");
        }
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        // Answers false for every permission.
        return false;
    }

    /**
     * OK opens this app's settings page. Cancel does nothing and leaves the screen open.
     */
    private void askWhenPermissionForbiden(String tip) {
        DialogUtil.showTipDlg(this, tip, new OnDialogListener() {
            @Override
            public void onOkClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }

            @Override
            public void onCancelClick(View v) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops image analysis before the base class tears down.
        getCameraScan().setAnalyzeImage(false);
        super.onDestroy();
    }
}

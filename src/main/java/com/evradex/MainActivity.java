/*
 * Hosts the app's H5 front end in a DWebView and links it to native features: status bar styling,
 * picture picking, sharing, version upgrade and runtime permissions. The page loads once, on the
 * first resume. Load errors reported by the chrome and web clients show a LoadFailedView, and its
 * refresh callback loads the page again. Public methods such as setStatusBar, setupPicture, share
 * and checkUpgrade are entry points for other code, and several hand their work to the UI thread
 * through runOnUiThread or a Handler. Picture results pass from onActivityResult through
 * PictureHelper to picHandler and then to the stored listener, while permission results pass
 * through EasyPermissions to the PermissionsHelper listener.
 */
package com.evradex;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.evradex.activities.BaseActivity;
import com.evradex.activities.LoadingActivity;
import com.evradex.common.YkcApp;
import com.evradex.model.bean.UpgradeBean;
import com.evradex.network.upgrade.DownloadManagerUtil;
import com.evradex.permission.PermissionsHelper;
import com.evradex.presenter.UpgradePresenter;
import com.evradex.tools.picture.PictureHelper;
import com.evradex.tools.picture.PictureResultListener;
import com.evradex.tools.picture.PictureTools;
import com.evradex.utils.DialogUtil;
import com.evradex.utils.Locater;
import com.evradex.utils.OnUpgradeListener;
import com.evradex.utils.PreferencesUtil;
import com.evradex.utils.Utils;
import com.evradex.utils.share.GlobalShareListener;
import com.evradex.utils.share.QQShareUtil;
import com.evradex.views.LoadFailedView;
import com.evradex.views.interfaces.IUpgradeView;
import com.evradex.wxapi.WeiXinAPIHelper;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

public class MainActivity extends BaseActivity implements LoadFailedView.OnLoadFailedViewListener,
    IUpgradeView, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
  /**
   * Running total of showProgress(true) calls minus showProgress(false) calls. It is only logged
   * and does not decide when the progress is hidden.
   */
  private int count = 0;
  private boolean hasShowLoading = false;
  private boolean mReload;

  private LoadFailedView mFailedView;
  /**
   * Set by setTitle: true only when the stage passed in is "1".
   */
  private boolean canH5Back;
  @BindView(R.id.fy_root)
  FrameLayout fyRoot;
  private PopupWindow mPopShare;

  @BindView(R.id.view_status_fill)
  View viewStatusBar;
  @BindView(R.id.view_status_bar_image)
  View viewStatusImage;
  private View mViewShare;

  /**
   * Delta from the most recent setTitle call.
   */
  private String mCurrentDelta = "";

  /**
   * Listener from the latest setupPicture call. Each call replaces it, so only the most recent
   * caller hears the outcome.
   */
  private PictureResultListener mPictureResultListener;
  /**
   * Receives the result of PictureHelper.getSuitableBitmap. Message what 0 reports success with
   * the Base64 data PictureHelper holds for the current image, what 1 reports failure, and any
   * other code is ignored. Because the Handler is built without a Looper, it runs on the thread
   * that constructs the activity.
   */
  private Handler picHandler = new Handler() {
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void handleMessage(final Message msg) {
      switch (msg.what) {
        case 1:
          if (mPictureResultListener != null) {
            mPictureResultListener.onLoadPicFailed("图片信息错误");
          }
          break;
        case 0:
          if (mPictureResultListener != null) {
            mPictureResultListener.onLoadPicSuccess(PictureHelper.getCurrentImageBase64Data());
          }
          break;
      }
    }
  };
  private DWebView mWebView;
  /**
   * Ensures that only the first resume loads the page.
   */
  private boolean hasLoadPage;

  @Override
  protected void initVariables() {
    // Registers this activity with the application singleton so other code can reach it.
    YkcApp.getInstance().setMainActivity(this);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_main;
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    // The X5 web core is initialised before initViews sets up the DWebView.
    YkcApp.getInstance().initX5WebCore();
    initViews();
    Locater.getInstance().initialLoation();
  }

  @Override
  protected void initData() {
  }

  /**
   * Every false call hides the progress, whatever count is. For example, after two true calls and
   * one false call, count is 1 but the progress is already hidden.
   */
  public void showProgress(boolean show) {
    Log.d("showProcess", !show ? "隐藏" : "展示");
    if (!show) {
      count = count - 1;
      hideProgress();
    } else {
      count = count + 1;
      showProgress("初始化中", false);
    }
    Log.d("showProcess", "" + count);
  }

  @Override
  protected void resume() {
    // Later resumes do not reload, so the page keeps its web state and history.
    if (!hasLoadPage) {
      hasLoadPage = true;
      loadPage();
    }

    // A share click sets isSharing. The popup is closed when the activity resumes after the share
    // app returns, and the flag is reset.
    if (isSharing) {
      if (mPopShare != null && mPopShare.isShowing()) {
        isSharing = false;
        mPopShare.dismiss();
      }
    }
  }

  private void showLoadding() {
    Intent intent = new Intent();
    intent.setClass(this, LoadingActivity.class);
    startActivity(intent);
    overridePendingTransition(0, 0);
  }

  private void initViews() {
    mWebView = findViewById(R.id.wv_main);

    // From Lollipop on, the fill view and the image view take the status bar height, and the image
    // also spans the screen width. Below Lollipop both keep their layout sizes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      int height = Utils.getStatusBarHeight(this);
      ViewGroup.LayoutParams params = viewStatusBar.getLayoutParams();
      params.height = height;
      viewStatusBar.setLayoutParams(params);
      ViewGroup.LayoutParams paramsImage = viewStatusImage.getLayoutParams();
      paramsImage.width = Utils.getScreenWidth(this);
      paramsImage.height = height;
      viewStatusImage.setLayoutParams(paramsImage);
    }

    mViewShare = findViewById(R.id.view_share);

    mFailedView = findViewById(R.id.view_load_failed);
    mFailedView.setListener(this);

    mWebView.getSettings().setAllowFileAccess(true);
    mWebView.getSettings().setAllowContentAccess(true);
    // A null namespace exposes the YkcJsApi methods at the root dsbridge namespace.
    mWebView.addJavascriptObject(new YkcJsApi(), null);
    DWebView.setWebContentsDebuggingEnabled(false);

    mWebView.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d("console msg ", "console msg " + consoleMessage.message());
        return super.onConsoleMessage(consoleMessage);
      }

      @Override
      public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        // At 100% progress the page's "canBack" handler is called and its result is discarded. The
        // failed view is hidden only when the title is non-empty and does not contain the failure
        // phrase.
        if (newProgress == 100) {
          String title = webView.getTitle();
          mWebView.callHandler("canBack", new Object[]{}, new OnReturnValue<Integer>() {
            @Override
            public void onValue(Integer value) {
            }
          });

          if (!Utils.isStringEmpty(title)) {
            if (!title.contains("无法打开")) {
              mFailedView.hide();
            }
          }
        }
      }

      @Override
      public void onReceivedTitle(WebView webView, String webViewTitle) {
        super.onReceivedTitle(webView, webViewTitle);
        // below API 23 load errors are only detectable from the page title
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
          boolean bTitle = webViewTitle.contains("404") || webViewTitle.contains("500")
              || webViewTitle.contains("Error") || webViewTitle.contains("无法打开");
          if (bTitle) {
            onLoadFailed("");
            return;
          }
        }
      }
    });

    mWebView.setWebViewClient(new WebViewClient() {
      @RequiresApi(api = Build.VERSION_CODES.M)
      @Override
      public void onReceivedError(
          WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        int errorCode = error.getErrorCode();

        // Only host lookup and timeout errors on GET requests show the failed view. Other error
        // codes and methods leave the page as it is.
        if (errorCode == ERROR_HOST_LOOKUP
            || errorCode == ERROR_TIMEOUT) {
          if ("GET".equals(request.getMethod())) {
            onLoadFailed("");
          }
        }
      }

      @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
      @Override
      public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // HTTP status errors are only logged and never show the failed view.
        Log.d("onReceivedHttpError", "onReceivedHttpError " + errorResponse.getStatusCode());
      }
    });
  }

  public void setReload(boolean reload) {
    mReload = reload;
  }

  /**
   * The tag is not read. Every failure hides the progress and shows the failed view, whose refresh
   * calls onRefresh.
   */
  private void onLoadFailed(String tag) {
    hideProgress();
    mFailedView.show();
  }

  public void loadPage() {
    Log.d("VUE-APP resource update", "VUE-APP resource update url " + url());
    Log.d("load page", "url " + url() + "?operatorId=" + BuildConfig.BUSSINESS_CODE);
    mWebView.loadUrl(url() + "?operatorId=" + BuildConfig.BUSSINESS_CODE);
  }

  private static final String url() {
    // The preference defaults to "1", so the local H5 is used unless it has been set to something
    // else. A directory returned by getH5Url takes priority over the bundled asset, and any other
    // preference value selects a fixed network address.
    if ("1".equals(PreferencesUtil.readString(YkcApp.getInstance().getApplicationContext(),
        "load_h5_local", "1"))) {
      String localUrl = YkcApp.getInstance().getH5Url();
      if (Utils.isStringEmpty(localUrl)) {
        return "file:////android_asset/VUE-APP/index.html";
      }
      return "file:" + localUrl + "/VUE-APP/index.html";
    }
    return "http://192.168.10.90:8080";
  }

  private void onClickBack() {
    mWebView.goBack();
  }

  public void setTitle(String title, String stage, String delta) {
    mCurrentDelta = delta;
    // Only a stage of exactly "1" counts as able to go back within the page.
    canH5Back = "1".equals(stage);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
      }
    });
  }

  public void setStatusBar(final String type) {
    // Below Lollipop the status views were never resized, so there is nothing to style.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return;
    }
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // "center" and "couponDetail" show their own image over the bar. Any other type hides the
        // image and sets the fill view to a colour with zero alpha.
        int color = Color.TRANSPARENT;
        if ("center".equals(type)) {
          viewStatusImage.setVisibility(View.VISIBLE);
          viewStatusImage.setBackgroundResource(R.mipmap.ic_login_status_bar);
        } else if ("couponDetail".equals(type)){
          viewStatusImage.setVisibility(View.VISIBLE);
          viewStatusImage.setBackgroundResource(R.mipmap.ic_coupon_detail);
        } else {
          color = 0x00FFFFFF;
          viewStatusImage.setVisibility(View.GONE);
        }
        viewStatusBar.setBackgroundColor(color);
      }
    });
  }

  public void setupPicture(String type, PictureResultListener listener) {
    mPictureResultListener = listener;
    // Any type other than "camera", including null, opens the album.
    if ("camera".equals(type)) {
      PictureTools.openCameraIntent(this);
    } else {
      PictureTools.openAlbumIntent(this);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled pick returns without calling the listener, so the caller gets neither success
    // nor failure.
    if (resultCode == RESULT_CANCELED) {
      return;
    }
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        // picked from album
        case 112:
          Uri uri = null;
          if (data != null) {
            uri = data.getData();
          }
          final String filePath = PictureHelper.getAbsolutePath(this, uri);
          // A null or empty path also returns without calling the listener.
          if (filePath == null || filePath.equals("")) {
            return;
          }
          // Decoding runs through PictureHelper, and the outcome comes back as a picHandler
          // message.
          PictureHelper.getSuitableBitmap(this, picHandler, filePath, 0, 100, 480, 600);
          break;
        // taken with camera
        case 111:
          // When the result Intent is null, the file PictureTools recorded as the current image
          // path is used instead.
          String path = PictureHelper.getAbsolutePath(this, data == null ? Uri.fromFile(PictureTools.getCurrentImagePath()) : data.getData());
          if (path == null || path.equals("")) {
            return;
          }
          PictureHelper.getSuitableBitmap(this, picHandler, path, 0, 100, 480, 600);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Time of the last back press that showed the exit toast.
   */
  private long exitTime = 0L;
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back first moves through web history. Otherwise two presses within 2000 ms exit. For
    // example, a press at t=0 shows the toast and records 0, and a press at t=1500 exits, but a
    // press at t=2500 would show the toast again. Other keys except the volume keys return true
    // and are consumed. The volume keys go to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
      if (canH5Back()) {
        onClickBack();
      } else {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
          Utils.showToast(
              getApplicationContext(), getString(R.string.twice_to_exit));
          exitTime = System.currentTimeMillis();
        } else {
          exitApp();
        }
      }
      return true;
    } else if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Back goes to web history only when history exists and the current URL is not a top-level page
   * such as the map, the charger list, the order list or the personal center. Otherwise it falls
   * through to the double-press exit.
   */
  private boolean canH5Back() {
    String url = mWebView.getUrl();
    // All four path fragments are matched as substrings anywhere in the current URL.
    return mWebView.canGoBack()
            && !url.contains("mapH5/mapH5")
            && !url.contains("eletricList/eletricList")
        && !url.contains("order/order") && !url.contains("personalCenter/personalCenter");
  }

  @Override
  protected void pause() {

  }

  @Override
  public void destroy() {

  }

  @Override
  public void onRefresh() {
    // Called from the failed view. It reloads the same URL that loadPage builds.
    loadPage();
  }

  public void share(String url, String title, String content) {
    // Posting to hShare builds the popup on the handler's thread, which is the thread that
    // constructed the activity, whatever thread share is called from.
    hShare.sendMessage(hShare.obtainMessage(0, new ShareInfo(title, content, url)));
  }

  private Handler hShare = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Only ShareInfo objects are posted here, and a null obj shows nothing.
      ShareInfo shareInfo = (ShareInfo) msg.obj;
      if (shareInfo != null) {
        popShareWindow(mViewShare, shareInfo.url, shareInfo.title, shareInfo.content);
      }
    }
  };
  private boolean isSharing = false;

  /**
   * Holds the share arguments while they travel in a Message.
   */
  private class ShareInfo {
    public ShareInfo(String title, String content, String url) {
      this.title = title;
      this.content = content;
      this.url = url;
    }
    private String url;
    private String title;
    private String content;
  }

  /**
   * Every call builds a new PopupWindow and replaces mPopShare. The window is dimmed to alpha 0.4
   * while the popup shows, and the dismiss listener restores it to 1.
   */
  private void popShareWindow(View anchor, final String url, final String title, final String content) {
    View contentView = LayoutInflater.from(this).inflate(R.layout.layout_pop_share, null);
    mPopShare = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    TextView tvShareQq = contentView.findViewById(R.id.tv_share_qq);
    TextView tvShareWxFriend = contentView.findViewById(R.id.tv_share_wx_friend);
    TextView tvShareWxGroup = contentView.findViewById(R.id.tv_share_wx_group);

    tvShareQq.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Success is reported to GlobalShareListener right after the share starts, before its
        // outcome is known. isSharing lets the next resume close the popup.
        doQQShare(url, title, content);
        if (GlobalShareListener.getListener() != null) {
          GlobalShareListener.getListener().onShareSuccess();
        }
        isSharing = true;
      }
    });
    tvShareWxFriend.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Share type 0 is sent for the friend option and 1 for the group option, as passed to
        // WeiXinAPIHelper.doShare.
        doWXShare(0, url, title, content);
        if (GlobalShareListener.getListener() != null) {
          GlobalShareListener.getListener().onShareSuccess();
        }
        isSharing = true;
      }
    });
    tvShareWxGroup.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        doWXShare(1, url, title, content);
        if (GlobalShareListener.getListener() != null) {
          GlobalShareListener.getListener().onShareSuccess();
        }
        isSharing = true;
      }
    });
    mPopShare.setAnimationStyle(R.style.PopupWindow_Animation_Bottom);
    mPopShare.setTouchable(true);
    mPopShare.setOutsideTouchable(false);
    mPopShare.setFocusable(true);
    mPopShare.setBackgroundDrawable(new BitmapDrawable());
    mPopShare.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
        mPopShare.dismiss();
      }
    });
    WindowManager.LayoutParams params = this.getWindow().getAttributes();
    params.alpha = 0.4f;
    this.getWindow().setAttributes(params);

    mPopShare.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    mPopShare.update();
  }

  private void doWXShare(int shareType, String shareUrl, String shareTitle, String shareContent) {
    WeiXinAPIHelper helper = WeiXinAPIHelper.getInstance();
    helper.setContext(this);
    // When the helper reports it is not usable, nothing is shared and nothing tells the user.
    if (helper != null && helper.isUseAble()) {
      helper.doShare(this, shareUrl,
          shareTitle, shareContent, shareType);
    }
  }

  private void doQQShare(String targetUrl, String shareTitle, String shareContent) {
    QQShareUtil.share(this, targetUrl, shareTitle, shareContent);
  }

  public void checkUpgrade() {
    // The presenter is built with this activity as its view, and the check is started from the UI
    // thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        doCheckUpgrade();
      }
    });
  }

  private void doCheckUpgrade() {
    UpgradePresenter presenter = new UpgradePresenter(this, this);
    String localVersionCode = Utils.getVersionName(this);
    presenter.doCheckUpgrde(localVersionCode);
  }

  @Override
  public void onGetUpgradeSuccess(boolean hasUpgrade, UpgradeBean bean) {
    // Both outcomes hide the progress. The dialog's upgrade action starts the download, and
    // skipping does nothing.
    hideProgress();
    if (!hasUpgrade) {
      Utils.showToast(this, "当前版本是最新版本");
    } else {
      DialogUtil.showUpdateDialog(this, bean, false, new OnUpgradeListener() {
        @Override
        public void goUpgrade(String downloadUrl) {
          doUpdate(downloadUrl);
        }

        @Override
        public void skipUpgrade() {

        }
      });
    }
  }

  @Override
  public void onGetUpgradeFailed(String err) {
    hideProgress();
    Utils.showToast(this, "检查版本更新失败");
  }

  private DownloadManagerUtil downloadManagerUtil;
  /**
   * ID of the current download. 0 means none is tracked.
   */
  private long downLoadId = 0;
  public void doUpdate(String url) {
    if (downloadManagerUtil == null) {
      downloadManagerUtil = new DownloadManagerUtil(MainActivity.this);
    }
    // Only one download is tracked, so an earlier task is cleared before a new one starts.
    if (downLoadId != 0) {
      downloadManagerUtil.clearCurrentTask(downLoadId);
      downLoadId = 0;
    }

    downLoadId = downloadManagerUtil.download(url, Utils.getString(R.string.app_name), "下载完成后点击安装");
  }

  @Override
  public boolean shouldShowRequestPermissionRationale(String permission) {
    // Always false, so EasyPermissions asks at once, with no rationale dialog of its own. Whether a
    // denial is for good is read from the platform: see permanentlyDenied.
    return false;
  }

  /** True when the platform shows no rationale for a denied permission: "never ask again". */
  private boolean permanentlyDenied(List<String> perms) {
    // Returns true as soon as any one permission has no platform rationale. An empty list returns
    // false.
    for (String perm : perms) {
      if (!super.shouldShowRequestPermissionRationale(perm)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    // EasyPermissions reads the results and calls back onPermissionsGranted or
    // onPermissionsDenied.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Forward results to EasyPermissions
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {
    // The call permission (1204) is not asked through PermissionsHelper: the listener is not its own.
    if (requestCode != 1204 && PermissionsHelper.getInstance().getListener() != null) {
      PermissionsHelper.getInstance().getListener().onGot();
    }
  }

  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms) {
    // For each known request, a permanent denial reports "no-tip-again" and opens the app's system
    // settings page, while a plain denial reports a failure. Location reports "no-permission", and
    // the others report "". Unknown request codes do nothing.
    if (requestCode == PermissionsHelper.REQ_LOCATION) {
      List<String> list = new ArrayList<>();
      list.add(Manifest.permission.ACCESS_FINE_LOCATION);
      // Location counts as permanently denied when either the fine or the coarse permission has no
      // rationale.
      list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
      if (permanentlyDenied(list)) {
        PermissionsHelper.getInstance().getListener().onGotFailed("no-tip-again");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
      } else {
        if (PermissionsHelper.getInstance().getListener() != null) {
          PermissionsHelper.getInstance().getListener().onGotFailed("no-permission");
        }
      }
    } else if (requestCode == PermissionsHelper.REQ_CAMERA) {
      List<String> list = new ArrayList<>();
      list.add(Manifest.permission.CAMERA);
      if (permanentlyDenied(list)) {
        PermissionsHelper.getInstance().getListener().onGotFailed("no-tip-again");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
      } else {
        PermissionsHelper.getInstance().getListener().onGotFailed("");
      }
    } else if (requestCode == PermissionsHelper.REQ_CAMERA_STORAGE) {
      List<String> list = new ArrayList<>();
      // The camera-storage request checks only READ_EXTERNAL_STORAGE when deciding whether the
      // denial is permanent.
      list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
      if (permanentlyDenied(list)) {
        PermissionsHelper.getInstance().getListener().onGotFailed("no-tip-again");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
      } else {
        PermissionsHelper.getInstance().getListener().onGotFailed("");
      }
    } else if (requestCode == PermissionsHelper.REQ_STORAGE) {
      List<String> list = new ArrayList<>();
      // Same handling as the camera-storage case, keyed on READ_EXTERNAL_STORAGE.
      list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
      if (permanentlyDenied(list)) {
        PermissionsHelper.getInstance().getListener().onGotFailed("no-tip-again");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
      } else {
        PermissionsHelper.getInstance().getListener().onGotFailed("");
      }
    }
  }

  @Override
  public void onRationaleAccepted(int requestCode) {

  }

  @Override
  public void onRationaleDenied(int requestCode) {

  }
}

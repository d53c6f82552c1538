/*
 * Exposes native Android features to web pages through a JavaScript bridge: each
 * @JavascriptInterface method takes one argument from the page, usually plain text, a
 * comma-separated list or JSON text, and either acts on the app's main activity or replies through
 * the bridge's CompletionHandler. Replies are JSON built with Gson, either a result bean or the
 * code/message envelope built by returnErrMsg and returnOkMsg. Most work goes through the main
 * activity held by the YkcApp singleton. Asynchronous features (location, scanning, pictures,
 * sharing, payment, HTTP) register a listener first and then start the operation, and that
 * listener completes the handler later. Stored values go into the app's preferences by string key.
 */
package com.evradex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.evradex.activities.NewScanActivity;
import com.evradex.activities.WebPageActivity;
import com.evradex.bean.DeviceBean;
import com.evradex.bean.H5HttpResponse;
import com.evradex.bean.ItemBean;
import com.evradex.bean.JsMsgBean;
import com.evradex.bean.LocationBean;
import com.evradex.bean.NavTypesBean;
import com.evradex.bean.PicBase64DataBean;
import com.evradex.bean.ScanResultBean;
import com.evradex.common.YkcApp;
import com.evradex.network.H5HttpUtils;
import com.evradex.pay.PayHelper;
import com.evradex.permission.PermissionsHelper;
import com.evradex.permission.PermissionsRequestListener;
import com.evradex.tools.picture.PictureResultListener;
import com.evradex.tools.scan.ScanResultListener;
import com.evradex.utils.DialogUtil;
import com.evradex.utils.Locater;
import com.evradex.utils.NavUtil;
import com.evradex.utils.OnDialogListener;
import com.evradex.utils.OnLocationListener;
import com.evradex.utils.PermissionUtil;
import com.evradex.utils.PreferencesUtil;
import com.evradex.utils.TypeConvert;
import com.evradex.utils.Utils;
import com.evradex.utils.share.GlobalShareListener;
import com.evradex.utils.share.QQShareUtil;
import com.evradex.utils.share.ShareListener;
import com.evradex.wxapi.WeiXinAPIHelper;

import java.util.ArrayList;

import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

/**
 * JS本地交互接口
 *
 */
public class YkcJsApi {

    /**
     * 更新标题
     * @param data 标题,参数1,参数2
     */
    @JavascriptInterface
    public void updateTitle(Object data) {

        // Expects "title,stage,delta", e.g. "Home,1,0" gives title "Home", stage "1", delta "0";
        // with fewer than three parts the call is dropped without any reply, and parts after the
        // third are ignored.
        String[] params = data.toString().split(",");
        if (params.length < 3) {
            return;
        }

        String title = params[0];
        String stage = params[1];
        String delta = params[2];

        if (YkcApp.getInstance().getMainActivity() != null) {
            YkcApp.getInstance().getMainActivity().setTitle(title, stage, delta);
        }
    }

    /**
     * 设置加载H5标识
     */
    @JavascriptInterface
    public void loadH5Local(Object data) {
        // The raw text is stored under the fixed key "load_h5_local" without parsing; reading it
        // back is left to other code.
        PreferencesUtil.saveString(YkcApp.getInstance().getApplicationContext(), "load_h5_local", data.toString());
    }

    /**
     * 设置状态栏颜色
     */
    @JavascriptInterface
    public void setStatusBar(Object data) {

        // The text is passed unchanged, so the main activity alone decides what each status bar
        // type means.
        String type = data.toString();
        if (YkcApp.getInstance().getMainActivity() != null) {
            YkcApp.getInstance().getMainActivity().setStatusBar(type);
        }
    }

    /**
     * 检查升级
     */
    @JavascriptInterface
    public void checkUpgrade(Object data) {
        if (YkcApp.getInstance().getMainActivity() != null) {
            YkcApp.getInstance().getMainActivity().checkUpgrade();
        }
    }

    /**
     * 显示/隐藏进度圈
     * @param data "1" 表示显示
     */
    @JavascriptInterface
    public void showProgress(Object data) {
        // Only the exact text "1" shows the progress circle; any other value, including "true",
        // hides it.
        String showProgress = data.toString();
        if (YkcApp.getInstance().getMainActivity() != null) {
            YkcApp.getInstance().getMainActivity().showProgress(
                    "1".equals(showProgress));
        }
    }

    /**
     * 获取设备信息
     * @param data 不使用
     */
    @JavascriptInterface
    public void getDeviceInfo(Object data, CompletionHandler handler) {

        Context context = YkcApp.getInstance().getApplicationContext();

        // The reply is the JSON form of DeviceBean, holding the device number, OS release, brand
        // and model; the page argument is not read.
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.setDeviceNo(Utils.getDeviceNo(context));

        String androidVersion = Build.VERSION.RELEASE; // 系统版本
        deviceBean.setVersionCode(androidVersion);

        String brand = Build.BRAND; // 手机品牌
        deviceBean.setTerminalBrand(brand);

        String model = Build.MODEL; // 手机型号
        deviceBean.setTerminalModel(model);

        Gson gson = new Gson();
        handler.complete(gson.toJson(deviceBean));
    }

    /**
     * 设置定位超时时长
     */
    @JavascriptInterface
    public void setLocationTimeout(Object timeout) {
        // Only the first comma-separated part is used. A text made only of commas, such as ",",
        // splits to an empty array and returns early, while an empty text splits to one empty part
        // and still reaches toInt.
        String[] params = timeout.toString().split(",");
        if (params.length < 1) {
            return;
        }
        int timeOut = TypeConvert.toInt(params[0]);
        Locater.getInstance().setTimeout(timeOut);
    }

    /**
     * 获取当前位置信息
     */
    @JavascriptInterface
    public void getLocation(Object data, final CompletionHandler handler) {
        // This compares the argument object itself, so it matches only when the bridge delivers
        // the String "bd"; that type is rejected before any permission check.
        if ("bd".equals(data)) {
            returnErrMsg(handler, Utils.getString(R.string.not_support_location_type));
            return;
        }
        final MainActivity activity = YkcApp.getInstance().getMainActivity();
        if (PermissionsHelper.getInstance().hasLocationPermission(activity)) {
            doGetLocation(handler);
        } else {
            // Permission requests are throttled. If the last request was at time T and this call
            // comes at T+120000 ms, 120000 < 300000 so the page gets an error without any dialog.
            long curTime = System.currentTimeMillis();
            long durationTime = curTime - PermissionsHelper.getInstance().getLastLocationRequestTime();
            // 五分钟内不重复申请定位权限
            if (durationTime < 5 * 60 * 1000) {
                returnErrMsg(handler, Utils.getString(R.string.no_location_authority));
                return;
            } else {
                // The time is recorded before the dialog is shown, so cancelling the dialog or
                // denying the permission still starts a new five-minute window.
                PermissionsHelper.getInstance().setLastLocationRequestTime(curTime);
            }
            // The explanation dialog comes before the system prompt; OK leads to the system
            // request, while Cancel or a denial both answer with the no-location-authority error.
            DialogUtil.showTipDlg(activity, "为了计算电站与您当前位置的距离，需要您授权使用地理定位功能。为了更好地为您提供找桩服务，需要您授权使用地理定位功能",
                    new OnDialogListener() {
                        @Override
                        public void onOkClick(View view) {
                            PermissionsHelper.getInstance().requestLocationPermission(activity, new PermissionsRequestListener() {
                                @Override
                                public void onGot() {
                                    doGetLocation(handler);
                                }

                                @Override
                                public void onGotFailed(String message) {
                                    returnErrMsg(handler, Utils.getString(R.string.no_location_authority));
                                }
                            });
                        }

                        @Override
                        public void onCancelClick(View view) {
                            returnErrMsg(handler, Utils.getString(R.string.no_location_authority));
                        }
                    });
        }
    }

    /**
     * Sets the result listener before starting location so a result that arrives quickly still
     * reaches this call's handler.
     */
    private void doGetLocation(final CompletionHandler handler) {
        // 定位结果回调
        Locater.getInstance().setLocationListener(new OnLocationListener() {
            @Override
            public void onLocationSuccess(LocationBean locationBean) {
                // Location is stopped after the first successful fix and before replying; the
                // failure path replies without stopping it.
                Locater.getInstance().stopLocate();

                Gson gson = new Gson();
                handler.complete(gson.toJson(locationBean));
            }

            @Override
            public void onLocationFailed(String message) {
                returnErrMsg(handler, message);

            }
        });

        Locater.getInstance().startLocate();
    }

    /**
     * 获取设备上安装的导航软件
     */
    @JavascriptInterface
    public void getNavTypes(Object data, CompletionHandler handler) {

        Context context = YkcApp.getInstance().getApplicationContext();
        // The reply wraps the names of the installed map apps in NavTypesBean, as reported by
        // NavUtil.
        ArrayList<String> maps = NavUtil.getInstalledMaps(context);

        Gson gson = new Gson();
        handler.complete(gson.toJson(new NavTypesBean(maps)));
    }

    /**
     * 导航
     * @param navParam 导航软件,纬度,经度
     */
    @JavascriptInterface
    public void navigator(Object navParam, CompletionHandler handler) {

        // Expects "app,latitude,longitude", e.g. "gd,30.5,114.3" gives latitude 30.5 and longitude
        // 114.3; NavUtil.startNavigate later receives them in longitude, latitude order.
        String[] params = navParam.toString().split(",");
        if (params.length < 3) {
            returnErrMsg(handler, Utils.getString(R.string.params_error));
            return;
        }

        // Any non-zero result from the permission check ends the call with the
        // no-location-authority error before the parameters are parsed.
        if (PermissionUtil.checkLocationPermission("导航功能需要使用定位权限，前往打开权限？", true) != 0) {
            returnErrMsg(handler, Utils.getString(R.string.no_location_authority));
            return;
        }

        String sourceApplication = params[0];
        double poiLatitude = TypeConvert.toDouble(params[1]);
        double poiLongitude = TypeConvert.toDouble(params[2]);

        // Only the "bd" and "gd" codes are checked against the installed maps; any other app code
        // goes straight to NavUtil.
        if ("bd".equals(sourceApplication) || "gd".equals(sourceApplication)) { // 百度或高德
            ArrayList<String> maps = NavUtil.getInstalledMaps(YkcApp.getInstance().getApplicationContext());
            if (Utils.isListEmpty(maps)) { // 没有安装
                returnErrMsg(handler, Utils.getString(R.string.not_install_nav_soft));
                return;
            }

            if (!maps.contains(sourceApplication)) { // 没安装对应导航软件
                returnErrMsg(handler, Utils.getString(R.string.not_install_nav_soft));
                return;
            }
        }

        NavUtil.startNavigate(sourceApplication, YkcApp.getInstance().getMainActivity(), poiLongitude, poiLatitude);

        // Success is reported once navigation has been handed to NavUtil, not when the trip ends.
        returnOkMsg(handler, "nav success");
    }

    /**
     * 扫码/条形码
     */
    @JavascriptInterface
    public void scanCode(Object data, CompletionHandler handler) {

        // Follows the same dialog-then-request flow as getLocation, but has no five-minute
        // throttle.
        final MainActivity activity = YkcApp.getInstance().getMainActivity();
        if (PermissionsHelper.getInstance().hasCameraPermission(activity)) {
            doScan(handler);
        } else {
            DialogUtil.showTipDlg(activity, "为了能够使用扫码功能扫描桩上的二维码，需要您授权使用相机功能，开启相机权限。",
                    new OnDialogListener() {
                        @Override
                        public void onOkClick(View view) {
                            PermissionsHelper.getInstance().requestCameraPermission(activity, new PermissionsRequestListener() {
                                @Override
                                public void onGot() {
                                    doScan(handler);
                                }

                                @Override
                                public void onGotFailed(String message) {
                                    returnErrMsg(handler, Utils.getString(R.string.no_camera_authority));
                                }
                            });
                        }

                        @Override
                        public void onCancelClick(View view) {
                            returnErrMsg(handler, Utils.getString(R.string.no_camera_authority));
                        }
                    });
        }
    }

    private void doScan(final CompletionHandler handler) {
        // The listener goes into a static field of NewScanActivity, which reports through it, so
        // it must be set before the activity starts; each new scan replaces the previous listener.
        NewScanActivity.sScanResultListener = new ScanResultListener() {
            @Override
            public void onScanSuccess(String scanResult, boolean byInput) {
                Gson gson = new Gson();
                // The type is "input" when the code was typed by hand and "scan" when it was read
                // by the camera.
                ScanResultBean scanResultBean = new ScanResultBean(scanResult, (byInput ? "input" : "scan"));
                handler.complete(gson.toJson(scanResultBean));
            }

            @Override
            public void onScanFailed(String message) {
                returnErrMsg(handler, message);
            }

            @Override
            public void onCustomInput() {
                Gson gson = new Gson();
                // A request for custom input answers with an empty result of type "input", so the
                // page is told to collect the code itself.
                ScanResultBean scanResultBean = new ScanResultBean("", "input");
                handler.complete(gson.toJson(scanResultBean));
            }
        };

        Activity activity = YkcApp.getInstance().getMainActivity();
        Intent intent = new Intent();
        intent.setClass(activity, NewScanActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 选择图片
     * @param action 类型
     */
    @JavascriptInterface
    public void chooseImage(Object action, final CompletionHandler handler) {
        // Without a main activity the page gets the invalid-page error instead of a picture.
        MainActivity mainActivity = YkcApp.getInstance().getMainActivity();
        if (mainActivity == null) {
            returnErrMsg(handler, Utils.getString(R.string.invalid_page));
            return;
        }
        // The action text is passed through unchanged; both callbacks hide the progress circle
        // before replying, success with a PicBase64DataBean and failure with an error.
        mainActivity.setupPicture(action.toString(), new PictureResultListener() {
            @Override
            public void onLoadPicSuccess(String picBase64Data) {
                YkcApp.getInstance().getMainActivity().showProgress(false);

                Gson gson = new Gson();
                handler.complete(gson.toJson(new PicBase64DataBean(picBase64Data)));
            }

            @Override
            public void onLoadPicFailed(String message) {
                YkcApp.getInstance().getMainActivity().showProgress(false);

                // The failure detail is appended directly after the localized get-image-failed
                // text.
                returnErrMsg(handler, Utils.getString(R.string.get_image_failed) + message);
            }
        });
    }

    /**
     * 打电话
     */
    @JavascriptInterface
    public void callTel(Object phoneNo, CompletionHandler handler) {

        Activity activity = YkcApp.getInstance().getMainActivity();
        // When the call permission is missing, it is requested with request code 1204 and this
        // call fails at once, so the page must call again after the user grants it.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1204);
            returnErrMsg(handler, Utils.getString(R.string.no_call_authority));
            return;
        }

        String no = phoneNo.toString();
        // ACTION_CALL places the call directly rather than opening the dialer; the number text
        // follows "tel:" as given, and success is reported as soon as the call activity is
        // started.
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + no)));
        returnOkMsg(handler, "");
    }

    /**
     * 保存条目到本地
     * @param item JSON，包含 key 和 value
     */
    @JavascriptInterface
    public void saveItem2Native(Object item) {

        // Expects JSON such as {"key":"k","value":"v"}; a missing field or bad JSON throws, is
        // caught and printed, and nothing is saved. There is no handler, so the page gets no reply
        // either way.
        try {
            JSONObject jsonObject = new JSONObject(item.toString());
            String key = jsonObject.getString("key");
            String value = jsonObject.getString("value");

            Log.d("saveItem2Native", "key " + key);

            PreferencesUtil.saveString(YkcApp.getInstance().getApplicationContext(), key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据key读取本地数据
     */
    @JavascriptInterface
    public void readItemFromNative(Object path, CompletionHandler handler) {

        String key = path.toString();
        // A key that was never saved reads as the empty string, and the value is wrapped in
        // ItemBean as its content.
        String value = PreferencesUtil.readString(YkcApp.getInstance().getApplicationContext(), key, "");

        Log.d("saveItem2Native1", "key " + key);

        ItemBean itemBean = new ItemBean();
        itemBean.setContent(value);

        Gson gson = new Gson();
        handler.complete(gson.toJson(itemBean));
    }

    /**
     * 根据key读取本地数据(同步方式)
     */
    @JavascriptInterface
    public String readItemFromNativeSync(Object path) {

        // The synchronous variant returns the value directly to the page, and any exception, such
        // as a null argument, becomes the empty string.
        try {
            String key = path.toString();
            String value = PreferencesUtil.readString(YkcApp.getInstance().getApplicationContext(), key, "");

            Log.d("saveItem2Native1", "key " + key);

            return value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 清空本地指定条目，当前为空实现
     */
    @JavascriptInterface
    public void clearItemsFromNative(Object items) {

    }

    /**
     * 根据key删除内容
     */
    @JavascriptInterface
    public void deleteItemFromNative(Object items) {

        // Deletion writes an empty string under the key, so a later read gives "" just as it does
        // for a key that was never set.
        String key = items.toString();
        PreferencesUtil.saveString(YkcApp.getInstance().getApplicationContext(), key, "");
    }

    /**
     * 第三方分享 参数依次为 微信appId, QQ appId, 分享标题, 分享文案, 图片url
     */
    @JavascriptInterface
    public void share(Object data, final CompletionHandler handler) {

        // Expects five comma-separated parts, e.g. "a,b,Title,Text,img" gives title "Title", text
        // "Text" and image "img"; parts after the fifth are ignored.
        String[] params = data.toString().split(",");
        if (params.length < 5) {
            returnErrMsg(handler, Utils.getString(R.string.params_error));
            return;
        }

        String weixinAppId = params[0];
        String qqAppId = params[1];
        final String title = params[2];
        final String message = params[3];
        final String image = params[4];

        // The two app ids are set globally before sharing starts, so the share helpers use the ids
        // the page supplied.
        WeiXinAPIHelper.setAppId(weixinAppId);
        QQShareUtil.setQqAppId(qqAppId);

        // The listener goes into a global holder before the share starts, so the outcome reaches
        // this call's handler; a later share replaces it.
        GlobalShareListener.setListener(new ShareListener() {
            @Override
            public void onShareSuccess() {
                returnOkMsg(handler, "分享成功");
            }

            @Override
            public void onShareFailed(String errMsg) {
                returnErrMsg(handler, errMsg);
            }
        });

        if (YkcApp.getInstance().getMainActivity() != null) {
            YkcApp.getInstance().getMainActivity().share(image, title, message);
        }
    }

    /**
     * 支付接口
     *
     * @param be_paid_orders_info 结算信息
     */
    @JavascriptInterface
    public void aliPay(Object be_paid_orders_info, final CompletionHandler handler) {

        // The order information is passed to PayHelper as-is; the result becomes an ok or error
        // envelope carrying PayHelper's message.
        String beAliPaidOrdersInfo = be_paid_orders_info.toString();
        PayHelper.instance.doAliPay(YkcApp.getInstance().getMainActivity(), beAliPaidOrdersInfo, new PayHelper.PayListener() {
            @Override
            public void onResult(boolean isSuccess, String message) {
                if (isSuccess) {
                    returnOkMsg(handler, message);
                } else {
                    returnErrMsg(handler, message);
                }
            }
        });
    }

    /**
     * 支付接口
     *
     * @param info 支付信息
     */
    @JavascriptInterface
    public void wxPay(Object info, final CompletionHandler handler) {

        String payInfo = info.toString();

        // Empty payment info is rejected here, before PayHelper is called.
        if (Utils.isStringEmpty(payInfo)) {
            returnErrMsg(handler, "充值参数错误");
            return;
        }

        PayHelper.instance.doWxPay(payInfo, new PayHelper.PayListener() {
            @Override
            public void onResult(boolean isSuccess, String message) {
                if (isSuccess) {
                    returnOkMsg(handler, message);
                } else {
                    returnErrMsg(handler, message);
                }
            }
        });
    }

    /**
     * http请求
     *
     * @param request 请求数据
     */
    @JavascriptInterface
    public void httpRequest(Object request, final CompletionHandler handler) {

        // The request text is handed to H5HttpUtils unchanged, and an empty one is rejected first.
        String httpRequest = request.toString();

        if (Utils.isStringEmpty(httpRequest)) {
            returnErrMsg(handler, "请求参数为空");
            return;
        }

        H5HttpUtils h5HttpUtils = new H5HttpUtils(new H5HttpUtils.HttpResponseListener() {
            @Override
            public void onSuccess(String response) {
                // A successful response is wrapped as the data of H5HttpResponse rather than in
                // the code/message envelope, so the page can tell the two reply shapes apart.
                H5HttpResponse httpResponse = new H5HttpResponse();
                httpResponse.setData(response);

                Gson gson = new Gson();
                handler.complete(gson.toJson(httpResponse));
            }

            @Override
            public void onFailed(String errorMessage) {
                returnErrMsg(handler, errorMessage);
            }
        });
        h5HttpUtils.doRequest(httpRequest);
    }

    /**
     * 原生加载页面
     *
     * @param title_and_url 标题,==url
     */
    @JavascriptInterface
    public void loadPageInNative(Object title_and_url) {

        // Splits on ",==": "Title,==page" gives title "Title" and url "page" because pos moves
        // from 0 to 1; text without the separator becomes the url with the default title, and
        // extra parts are ignored.
        String[] params = title_and_url.toString().split(",==");

        int pos = 0;

        String title = params.length > 1 ? params[pos++] : "云快充";
        String url = params.length > 1 ? params[pos++] : params[0];

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);

        YkcApp.getInstance().getMainActivity().jumpToPage(WebPageActivity.class, bundle, false);
    }

    /**
     * 退出App
     */
    @JavascriptInterface
    public void exitApp(Object tips) {
        YkcApp.getInstance().getMainActivity().exitApp();
    }

    /**
     * 测试同步获取数据
     */
    @JavascriptInterface
    public String testSyn(Object msg) {
        // Echoes the argument with a suffix, so a null argument comes back as "null" followed by
        // the suffix.
        return msg + "［syn call］";
    }

    /**
     * 获取app版本
     */
    @JavascriptInterface
    public String getAppVersion(Object data) {

        Context context = YkcApp.getInstance().getApplicationContext();
        // Returned synchronously, so the page gets the version name as the call's return value.
        return Utils.getVersionName(context); // 应用版本
    }

    @JavascriptInterface
    public void testAsyn(Object msg, CompletionHandler handler) {
        // Asynchronous counterpart of testSyn; it completes the handler at once with the echoed
        // text.
        handler.complete(msg + " [ asyn call]");
    }


    /**
     * Error replies carry code "failed", which the page can check to tell errors from successes.
     */
    private void returnErrMsg(CompletionHandler handler, String message) {

        Gson gson = new Gson();
        JsMsgBean msg = new JsMsgBean().code("failed").message(message);
        handler.complete(gson.toJson(msg));
    }

    private void returnOkMsg(CompletionHandler handler, String message) {

        // Unlike returnErrMsg, this sets no code, so a success reply holds whatever code JsMsgBean
        // has by default together with the message.
        Gson gson = new Gson();
        JsMsgBean msg = new JsMsgBean().message(message);
        handler.complete(gson.toJson(msg));
    }

}

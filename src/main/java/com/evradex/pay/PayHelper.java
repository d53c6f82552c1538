package com.evradex.pay;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.evradex.common.YkcApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.Map;

/**
 * Alipay and WeChat Pay. A payment counts as paid only when the payment SDK says so.
 */
public class PayHelper {
    public static final PayHelper instance = new PayHelper();

    public interface PayListener {
        void onResult(boolean isSuccess, String message);
    }

    private IWXAPI mWxApi;
    private PayListener mWxListener;

    /**
     * Runs PayTask off the main thread; status "9000" is paid. The listener runs on the main thread.
     */
    public void doAliPay(final Activity activity, final String orderInfo, final PayListener listener) {
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            final boolean paid = "9000".equals(result.get("resultStatus"));
            final String memo = result.get("memo");
            activity.runOnUiThread(() -> listener.onResult(paid, paid ? "支付成功" : "支付失败 " + memo));
        }).start();
    }

    /**
     * Sends the pay request that payInfo (the server's JSON) describes to WeChat; WeChat's answer
     * comes back through WXPayEntryActivity.
     */
    public void doWxPay(String payInfo, PayListener listener) {
        PayReq req = new PayReq();
        try {
            JSONObject json = new JSONObject(payInfo);
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
        } catch (Exception e) {
            listener.onResult(false, "充值参数错误");
            return;
        }
        mWxApi = WXAPIFactory.createWXAPI(YkcApp.getInstance(), req.appId, true);
        mWxApi.registerApp(req.appId);
        mWxListener = listener;
        if (!mWxApi.isWXAppInstalled()) {
            listener.onResult(false, "未安装微信");
        } else if (!mWxApi.sendReq(req)) {
            listener.onResult(false, "微信支付请求失败");
        }
    }

    public boolean handleWxIntent(Intent intent, IWXAPIEventHandler handler) {
        return mWxApi != null && mWxApi.handleIntent(intent, handler);
    }

    /**
     * @param errCode WeChat's: ERR_OK paid, ERR_USER_CANCEL cancelled, else failed
     */
    public void onWxPayResult(int errCode) {
        if (mWxListener != null) {
            mWxListener.onResult(errCode == BaseResp.ErrCode.ERR_OK, errCode == BaseResp.ErrCode.ERR_OK ? "支付成功"
                    : errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "支付取消" : "支付失败");
            mWxListener = null;
        }
    }
}

/*
 * Keeps one WeChat API object for sharing web pages. The order matters: setAppId, then setContext
 * creates and registers the API, then isUseAble is checked before doShare sends a page to a chat
 * or to moments.
 */
package com.evradex.wxapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evradex.BuildConfig;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares web pages to WeChat through its SDK, with the app id the H5 page gave.
 */
public class WeiXinAPIHelper {
    private static final WeiXinAPIHelper INSTANCE = new WeiXinAPIHelper();
    /**
     * Static, and read by setContext, so it must be set before setContext.
     */
    private static String sAppId;
    private IWXAPI mApi;
    /**
     * The result of registerApp from the last setContext call.
     */
    private boolean mRegistered;

    public static WeiXinAPIHelper getInstance() {
        return INSTANCE;
    }

    public static void setAppId(String appId) {
        sAppId = appId;
    }

    public void setContext(Context context) {
        // The third argument asks the SDK to check WeChat's signature.
        mApi = WXAPIFactory.createWXAPI(context, sAppId, true);
        // Each call creates a new API object and registers it again.
        mRegistered = mApi.registerApp(sAppId);
    }

    /**
     * Registered with WeChat, and WeChat installed.
     */
    public boolean isUseAble() {
        // False before setContext, when registration failed, or when WeChat is missing.
        return mApi != null && mRegistered && mApi.isWXAppInstalled();
    }

    /**
     * @param type 0 to a friend, 1 to moments
     */
    public void doShare(Activity activity, String url, String title, String content, int type) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = content;
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), BuildConfig.WX_SHARE_ICON);
        // WeChat gets a 120 by 120 scaled copy of the icon as the thumbnail.
        message.setThumbImage(Bitmap.createScaledBitmap(icon, 120, 120, true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The time in milliseconds gives each request its own transaction name.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Any type other than 0 goes to moments.
        req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // mApi is null before setContext, so doShare is only safe after isUseAble returns true.
        mApi.sendReq(req);
    }
}

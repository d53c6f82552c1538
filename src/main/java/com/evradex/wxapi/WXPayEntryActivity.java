/*
 * A screen with no layout that WeChat starts with its response. It hands the intent to PayHelper
 * with this activity as the event handler, forwards payment results and then closes.
 */
package com.evradex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evradex.pay.PayHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat opens this screen with the result of a payment; it hands the result on and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent covers the case where this screen is reused while already running.
        handle(intent);
    }

    private void handle(Intent intent) {
        // When PayHelper does not handle the intent, no callback will come, so the screen closes
        // at once.
        if (!PayHelper.instance.handleWxIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not served; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only payment responses are forwarded, with their error code; other kinds only close the
        // screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayHelper.instance.onWxPayResult(resp.errCode);
        }
        finish();
    }
}

/*
 * Tests the share popup, the two payment bridge calls and WXPayEntryActivity's handing on of
 * payment results, with no share or payment app installed unless a test adds one. ans reads the
 * page's answer, checks its escaped code and message, then evaluates an empty script so a later
 * check cannot see the old answer. share(main) opens the popup for five comma-separated values and
 * checks it sits at the bottom centre with the window dimmed to 0.4; tapThenResume taps a button
 * and checks that resuming then closes the popup and restores alpha 1.
 */
package com.evradex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evradex.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.a.a;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharePayTest {
    /**
     * Every payment field is filled, so the call passes validation and fails only because the app
     * is missing.
     */
    private static final String PAY = "'{\"appid\":\"wx1\",\"partnerid\":\"1\",\"prepayid\":\"p\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}'";

    /** The page's answer, asserted to hold code and message; then cleared. */
    private static void ans(MainActivity main, String code, String msg) {
        String a = AppDriver.answer(main);
        // The answer is JSON inside a string, so its quotes appear backslash-escaped; the message
        // is matched as a prefix, and a is the assertion message.
        assertTrue(a, a.contains("\\\"code\\\":\\\"" + code + "\\\",\\\"message\\\":\\\"" + msg));
        AppDriver.page(main, R.id.wv_main).evaluateJavascript("", null);
    }

    private static PopupWindow share(MainActivity main, String data) throws Exception {
        AppDriver.call(main, "share", data);
        // Returns the application's latest popup, which is null when share refuses the input, as
        // with four values.
        AppDriver.waitFor(() -> true);
        return shadowOf(main.getApplication()).getLatestPopupWindow();
    }

    private static PopupWindow share(MainActivity main) throws Exception {
        PopupWindow pop = share(main, "'wx1,qq1,T,M,http://s.example/p'");
        assertTrue(pop.isShowing());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) pop.getContentView().getRootView().getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, lp.gravity);
        assertEquals(0.4f, main.getWindow().getAttributes().alpha, 0);
        return pop;
    }

    private static void tapThenResume(MainActivity main, PopupWindow pop, int button) {
        // Resuming before the tap leaves the popup open; only a resume after the tap closes it.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(button).performClick();
        ans(main, "success", "分享成功");
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertFalse(pop.isShowing());
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0);
    }

    @Test
    public void shareToQq() throws Exception {
        MainActivity main = AppDriver.startMain();
        // An activity answering ACTION_SEND with text/plain gives the share a target.
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "q.Share");
        IntentFilter f = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(qq);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(qq, f);
        tapThenResume(main, share(main), R.id.tv_share_qq);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        // EXTRA_TEXT joins the third, fourth and fifth values with newlines.
        assertEquals("T\nM\nhttp://s.example/p", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareNeedsFiveValuesAndAnswersWithoutQqOrWeChat() throws Exception {
        MainActivity main = AppDriver.startMain();
        // Four values open no popup.
        assertNull(share(main, "'wx1,qq1,T,M'"));
        tapThenResume(main, share(main), R.id.tv_share_qq);
        // Without the target app the first button shows a toast and the second starts nothing, yet
        // both still answer success.
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        tapThenResume(main, share(main), R.id.tv_share_wx_friend);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aliPayIsUnpaid() throws Exception {
        MainActivity main = AppDriver.startMain();
        AppDriver.call(main, "aliPay", "'app_id=1&method=alipay.trade.app.pay'");
        // The expected message ends in a space; ans matches it as a prefix.
        ans(main, "failed", "支付失败 ");
    }

    @Test
    public void wxPayFailsWithoutParamsOrWeChat() throws Exception {
        MainActivity main = AppDriver.startMain();
        // Both an empty string and an empty object fail parameter validation.
        for (String p : new String[] {"''", "'{}'"}) {
            AppDriver.call(main, "wxPay", p);
            ans(main, "failed", "充值参数错误");
        }
        AppDriver.call(main, "wxPay", PAY);
        ans(main, "failed", "未安装微信");
    }

    @Test
    public void wxPayEntryPassesOnOnlyWeChatsResult() throws Exception {
        MainActivity main = AppDriver.startMain();
        // Expected code and message pairs for codes 0, -2 and -1, in that order.
        String[] msgs = {"success", "支付成功", "failed", "支付取消", "failed", "支付失败"};
        int[] codes = {0, -2, -1};
        for (int i = 0; i < 3; i++) {
            AppDriver.call(main, "wxPay", PAY);
            // Each round first makes a wxPay call, which fails as not installed, before the entry
            // activity is driven.
            ans(main, "failed", "未安装微信");
            // An entry activity started with an empty intent finishes at once.
            assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get().isFinishing());
            Intent r = new Intent().putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                    .putExtra("_mmessage_appPackage", "com.tencent.mm")
                    .putExtra("_mmessage_checksum", a.a(null, 0, "com.tencent.mm"))
                    .putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", codes[i]);
            // With the response extras, including the checksum from a.a, the activity finishes and
            // the page gets the pair for codes[i]: 0 success, -2 and -1 the two failures.
            assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, r).setup().get().isFinishing());
            ans(main, msgs[2 * i], msgs[2 * i + 1]);
        }
    }
}

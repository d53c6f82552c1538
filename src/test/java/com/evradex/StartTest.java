package com.evradex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.evradex.activities.GuideActivity;
import com.evradex.activities.LoadingActivity;
import com.evradex.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start example: the host's part of a start from the launcher, printing each screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Runs the launcher until it opens the next screen, and returns that screen's intent. */
    static Intent runLoading(boolean acceptPrivacy) throws InterruptedException {
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        System.out.println("screen: LoadingActivity");
        if (acceptPrivacy) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(loading).getNextStartedActivity();
        }
        return next;
    }

    /** The system WebView behind a screen's DWebView. */
    static WebView page(Activity activity) {
        return (WebView) ((wendu.dsbridge.DWebView) activity.findViewById(R.id.wv_main)).getView();
    }

    @Test
    public void firstRunGoesToGuideLaterRunToMainPage() throws Exception {
        Intent next = runLoading(true);
        System.out.println("screen: " + next.getComponent().getShortClassName());
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        PreferencesUtil.saveBoolean(RuntimeEnvironment.getApplication(), "GUIDE_V0", false);
        next = runLoading(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("screen: MainActivity");
        String url = shadowOf(page(main)).getLastLoadedUrl();
        System.out.println("page: " + url);
        assertEquals("file:////android_asset/VUE-APP/index.html?operatorId=6584", url);
    }
}

/*
 * Runs the app's start twice under Robolectric. The first run, with nothing saved, asserts that
 * the loading screen moves on to the guide. After the guide flag is saved as false, the second run
 * builds the main screen from the intent the loading screen started, then checks the URL its web
 * view last loaded.
 */
package com.evradex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evradex.activities.GuideActivity;
import com.evradex.activities.LoadingActivity;
import com.evradex.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start example: the host's part of a start from the launcher, printing each screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Starts the loading screen, waits until it has started another activity, and prints and
     * returns that activity's intent.
     */
    private static Intent runLoading() {
        LoadingActivity loading = AppDriver.startLoading();
        System.out.println("screen: LoadingActivity");
        Intent[] next = new Intent[1];
        // The one-element array lets the polling lambda keep the intent it found.
        AppDriver.waitFor(() -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null);
        System.out.println("screen: " + next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void firstRunGoesToGuideLaterRunToMainPage() {
        assertEquals(GuideActivity.class.getName(), runLoading().getComponent().getClassName());

        // The guide's last page was seen.
        PreferencesUtil.saveBoolean(RuntimeEnvironment.getApplication(), "GUIDE_V0", false);
        // The main screen is built from the exact intent the loading screen produced.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, runLoading()).setup().get();
        String url = shadowOf(AppDriver.page(main, R.id.wv_main)).getLastLoadedUrl();
        System.out.println("page: " + url);
        assertEquals("file:////android_asset/VUE-APP/index.html?operatorId=6584", url);
    }
}

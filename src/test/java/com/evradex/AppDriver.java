package com.evradex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.evradex.activities.LoadingActivity;
import com.evradex.utils.PreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;

import wendu.dsbridge.DWebView;

/**
 * Test helper: plays the host's part, starting the app from its launcher and making the page's
 * bridge calls.
 */
public class AppDriver {

    /** Runs the main looper until condition holds (or 10 s pass), letting background work end. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher; accepts the privacy dialog when one shows. */
    public static LoadingActivity startLoading() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return loading;
    }

    /** Starts the app on a later run and taps "跳过" once the countdown shows: the main screen. */
    public static MainActivity startMain() {
        PreferencesUtil.saveString(RuntimeEnvironment.getApplication(), "has_ask_privacy", "1");
        PreferencesUtil.saveBoolean(RuntimeEnvironment.getApplication(), "GUIDE_V0", false);
        Activity loading = startLoading();
        View skip = loading.findViewById(R.id.tv_loading_skip);
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        skip.performClick();
        Intent next = shadowOf(loading).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The system WebView behind a screen's DWebView. */
    public static WebView page(Activity activity, int id) {
        return (WebView) ((DWebView) activity.findViewById(id)).getView();
    }

    /** Serves handler on this machine and points the JVM's HTTP proxy at it: the app's requests keep their host. */
    public static HttpServer serve(String path, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, handler);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        return server;
    }

    /** Stops a server of {@link #serve} and clears the proxy, for the test classes that follow. */
    public static void stop(HttpServer server) {
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Calls a bridge method as the page does; returns what a synchronous method returns. An
     * asynchronous answer reaches the page later: see {@link #answer}. The page's last script is
     * cleared first, so an earlier answer is not taken for this one's.
     */
    public static String call(MainActivity main, String method, String data) throws Exception {
        page(main, R.id.wv_main).evaluateJavascript("", null);
        Object bridge = shadowOf(page(main, R.id.wv_main)).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        return (String) call.invoke(bridge, method, "{\"data\":" + data + ",\"callback\":\"cb\"}");
    }

    /** Waits for the page's callback "cb" and returns the JSON it was given, or null. */
    public static String answer(MainActivity main) {
        WebView page = page(main, R.id.wv_main);
        waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("window.cb"));
        String js = shadowOf(page).getLastEvaluatedJavascript();
        return js == null || !js.startsWith("window.cb") ? null : js.substring("window.cb.apply(null,[".length(), js.length() - 2);
    }
}

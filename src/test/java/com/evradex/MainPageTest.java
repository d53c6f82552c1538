/*
 * Covers MainActivity's page hosting and its JavaScript bridge: load failure and retry, the back
 * key, the status bar image, storage and device calls, HTTP requests passed to a local server,
 * upgrade checks, and opening a page in WebPageActivity. Each test gets a fresh MainActivity and
 * its main WebView from start. call returns what AppDriver.call returns and serves synchronous
 * bridge methods; ask sends raw JSON and returns the asynchronous reply read through
 * AppDriver.answer, unwrapped from its JSON string.
 */
package com.evradex;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.net.Uri;
import android.os.*;
import android.provider.Settings.Secure;
import android.view.*;
import android.webkit.*;
import android.widget.TextView;
import com.evradex.activities.WebPageActivity;
import com.evradex.common.YkcApp;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
  MainActivity main;
  WebView page;
  /**
   * Set only by serve, so it is null in tests that never call serve.
   */
  HttpServer server;
  /**
   * When set, the server replies with it; otherwise it echoes the request method followed by the
   * body.
   */
  String upgrade;

  @Before
  public void start() {
    main = AppDriver.startMain();
    page = AppDriver.page(main, R.id.wv_main);
  }

  @After
  public void stop() {
    AppDriver.stop(server);
  }

  String call(String m, String t) throws Exception {
    return AppDriver.call(main, m, "\"" + t + "\"");
  }

  String ask(String m, String d) throws Exception {
    AppDriver.call(main, m, d);
    // Wrapping the answer in brackets and reading element 0 turns a JSON string reply into its
    // plain text.
    return new JSONArray("[" + AppDriver.answer(main) + "]").getString(0);
  }

  void serve() throws Exception {
    server = AppDriver.serve("/app", x -> {
      byte[] b = (upgrade != null ? upgrade : x.getRequestMethod()
          + new String(x.getRequestBody().readAllBytes())).getBytes();
      x.sendResponseHeaders(200, b.length);
      x.getResponseBody().write(b);
      x.close();
    });
  }

  void error(String method, int code) {
    // A dynamic proxy stands in for WebResourceRequest: getMethod returns method, boolean methods
    // such as isForMainFrame return true, and the rest return Uri.EMPTY.
    Object r = java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{WebResourceRequest.class},
        (p, m, a) -> m.getName().equals("getMethod") ? method : m.getReturnType() == boolean.class ? true : Uri.EMPTY);
    shadowOf(page).getWebViewClient().onReceivedError(page, (WebResourceRequest) r, new WebResourceError() {
      public int getErrorCode() { return code; }
      public CharSequence getDescription() { return ""; }
    });
  }

  void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void loadFailureAndRetry() throws Exception {
    ShadowWebView web = shadowOf(page);
    View failed = main.findViewById(R.id.view_load_failed);
    error("POST", -2);
    // A POST error with code -2 leaves the failure view hidden, while a GET error with -8 shows
    // it.
    assertFalse(failed.isShown());
    error("GET", -8);
    assertTrue(failed.isShown());
    web.performSuccessfulPageLoadClientCallbacks();
    // the WebView's title is its URL
    YkcApp.getInstance().setH5Url("/无法打开");
    failed.performClick();
    idle();
    assertEquals("file:/无法打开/VUE-APP/index.html?operatorId=6584", web.getLastLoadedUrl());
    assertTrue(failed.isShown());
    // loadH5Local with 0 switches retries to an http address, after which the failure view hides.
    call("loadH5Local", "0");
    failed.performClick();
    idle();
    assertEquals("http://192.168.10.90:8080?operatorId=6584", web.getLastLoadedUrl());
    assertFalse(failed.isShown());
  }

  void back() {
    main.onKeyDown(KEYCODE_BACK, new KeyEvent(ACTION_DOWN, KEYCODE_BACK));
    idle();
  }

  @Test
  public void backKey() {
    ShadowWebView web = shadowOf(page);
    web.pushEntryToHistory("f#/a");
    web.pushEntryToHistory("f#/b");
    back();
    back();
    // After two presses the exit toast has shown; a third press, with the map route current,
    // leaves exactly one goBack call in total and finishes the activity.
    assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    web.pushEntryToHistory("f#/mapH5/mapH5");
    back();
    assertEquals(1, web.getGoBackInvocations());
    assertTrue(main.isFinishing());
  }

  @Test
  public void statusBar() throws Exception {
    View image = main.findViewById(R.id.view_status_bar_image);
    call("setStatusBar", "center");
    assertTrue(image.isShown());
    // Each name selects a drawable resource; "home" hides the image view.
    assertEquals(R.mipmap.ic_login_status_bar, shadowOf(image.getBackground()).getCreatedFromResId());
    call("setStatusBar", "couponDetail");
    assertEquals(R.mipmap.ic_coupon_detail, shadowOf(image.getBackground()).getCreatedFromResId());
    call("setStatusBar", "home");
    assertFalse(image.isShown());
  }

  @Test
  public void bridgeCalls() throws Exception {
    // saveItem2Native takes a JSON object with key and value; the calls that follow check the sync
    // read, async read and delete.
    AppDriver.call(main, "saveItem2Native", "{\"key\":\"k\",\"value\":\"v\"}");
    assertEquals("v", call("readItemFromNativeSync", "k"));
    assertEquals("{\"content\":\"v\"}", ask("readItemFromNative", "\"k\""));
    call("deleteItemFromNative", "k");
    // A deleted key reads back as an empty string.
    assertEquals("", call("readItemFromNativeSync", "k"));
    Secure.putString(main.getContentResolver(), Secure.ANDROID_ID, "d1");
    ShadowBuild.setBrand("b");
    ShadowBuild.setModel("m");
    // Device info combines ANDROID_ID with the Build brand and model set above; versionCode is
    // asserted as 15.
    assertEquals("{\"deviceNo\":\"d1\",\"versionCode\":\"15\",\"terminalBrand\":\"b\",\"terminalModel\":\"m\"}",
        ask("getDeviceInfo", "0"));
    assertEquals("1.3.0", call("getAppVersion", ""));
    // The synchronous and asynchronous test methods each echo the input with their own marker.
    assertEquals("a［syn call］", call("testSyn", "a"));
    assertEquals("a [ asyn call]", ask("testAsyn", "\"a\""));
    call("showProgress", "1");
    Dialog d = ShadowDialog.getLatestDialog();
    assertTrue(d.isShowing());
    call("showProgress", "0");
    // showProgress 0 dismisses the same dialog that 1 showed.
    assertFalse(d.isShowing());
    call("exitApp", "");
    assertTrue(main.isFinishing());
  }

  @Test
  public void httpRequest() throws Exception {
    serve();
    // The relative url goes to the local server; the echo POST{"a":1} proves method and body,
    // returned under data.
    assertEquals("{\"data\":\"POST{\\\"a\\\":1}\"}",
        ask("httpRequest", "{\"url\":\"/app/h5\",\"method\":\"POST\",\"data\":{\"a\":1}}"));
    // An empty argument fails with the empty-parameters message.
    assertEquals("{\"code\":\"failed\",\"message\":\"请求参数为空\"}", ask("httpRequest", "\"\""));
    // /e falls outside the /app context, so the server answers with an error and the bridge
    // replies with a failure.
    assertTrue(ask("httpRequest", "{\"url\":\"/e\"}").startsWith("{\"code\":\"failed\""));
  }

  @Test
  public void checkUpgrade() throws Exception {
    serve();
    upgrade = "{\"versionNo\":\"1.3.0\"}";
    call("checkUpgrade", "");
    AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    // The same version as the app gives a toast; a higher one opens the update dialog.
    assertEquals("当前版本是最新版本", ShadowToast.getTextOfLatestToast());
    upgrade = "{\"versionNo\":\"1.10.0\"}";
    call("checkUpgrade", "");
    AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
  }

  /**
   * Calls loadPageInNative, builds WebPageActivity from the started intent, checks the title in
   * the top bar's second child, taps its first child to close, and returns the URL the page
   * loaded.
   */
  String open(String arg, String title) throws Exception {
    call("loadPageInNative", arg);
    Activity web = Robolectric.buildActivity(WebPageActivity.class,
        shadowOf(main).getNextStartedActivity()).setup().get();
    ViewGroup top = web.findViewById(R.id.view_top);
    assertEquals(title, ((TextView) top.getChildAt(1)).getText() + "");
    top.getChildAt(0).performClick();
    assertTrue(web.isFinishing());
    return shadowOf(AppDriver.page(web, R.id.wv_page)).getLastLoadedUrl();
  }

  @Test
  public void loadPageInNative() throws Exception {
    // "T,==url" gives title T and that URL; a bare URL gets the default title.
    assertEquals("http://x/p", open("T,==http://x/p", "T"));
    assertEquals("http://x/q", open("http://x/q", "云快充"));
  }
}

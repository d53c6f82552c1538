/*
 * Exercises LoadingActivity's start-up: privacy consent, advertising images, upgrade prompts,
 * downloading and reusing a zipped web bundle, the skip countdown and the guide screen. up starts
 * a local HTTP server that logs each request URI in hits and answers a path from ans with 200 and
 * its bytes, or 404 when ans holds no entry, so tests fill ans before starting the activity. next
 * polls until the activity starts another screen while recording countdown texts in seen, and page
 * follows a loading screen into MainActivity to read the URL its WebView loaded.
 */
package com.evradex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.content.DialogInterface.*;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.evradex.activities.*;
import com.evradex.network.upgrade.FolderUtil;
import com.evradex.utils.PreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import androidx.viewpager.widget.ViewPager;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {
  /**
   * BUNDLED is the asset page expected whenever no downloaded web bundle is used.
   */
  static final String H = "http://gw3.example/", BUNDLED = "file:////android_asset/VUE-APP/index.html?operatorId=6584";
  /**
   * hits and ans are touched from the server's thread, hence the concurrent types; seen is only
   * added to inside next.
   */
  final List<String> hits = new CopyOnWriteArrayList<>(), seen = new ArrayList<>();
  final Map<String, byte[]> ans = new ConcurrentHashMap<>();
  final Context app = RuntimeEnvironment.getApplication();
  HttpServer srv;

  @Before
  public void up() throws IOException {
    // privacyThenAd asserts ImageLoader becomes initialised only after consent, so any instance
    // left from an earlier test is destroyed first.
    if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    srv = AppDriver.serve("/", x -> {
      hits.add(x.getRequestURI().toString());
      byte[] b = ans.get(x.getRequestURI().getPath());
      // A length of -1 tells HttpServer there is no body, matching the 404 case.
      x.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
      if (b != null) x.getResponseBody().write(b);
      x.close();
    });
  }

  @After
  public void down() {
    AppDriver.stop(srv);
  }

  void on(String json) {
    // Sets the body the server returns for the upgrade check.
    ans.put("/app/upgrade", json.getBytes());
  }

  void h5(String version) {
    // App version 1.3.0 equals the versionNo the check sends, so only the bundle version and its
    // zip URL change between tests.
    on("{\"versionNo\":\"1.3.0\",\"h5VersionNo\":\"" + version + "\",\"h5Url\":\"" + H + "h5.zip\"}");
  }

  static AlertDialog dlg() {
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  static void click(int button) {
    dlg().getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  static AlertDialog update() {
    // Waits for the update dialog specifically, since another dialog, such as the progress dialog,
    // can be the latest before the check returns.
    AppDriver.waitFor(() -> ("" + shadowOf(dlg()).getTitle()).startsWith("发现"));
    assertEquals("发现新版本 V1.10.0", "" + shadowOf(dlg()).getTitle());
    return dlg();
  }

  static LoadingActivity start() {
    // Runs the activity through create, start and resume.
    return Robolectric.buildActivity(LoadingActivity.class).setup().get();
  }

  /** The next screen, noting the countdown; tap taps "跳过" once shown. */
  Intent next(Activity a, boolean tap) {
    TextView skip = a.findViewById(R.id.tv_loading_skip);
    // A one-element array lets the lambda hand the found intent back.
    Intent[] n = {null};
    AppDriver.waitFor(() -> {
      String t = skip.getText().toString();
      // Only texts containing a space, the numbered countdown steps, are recorded, each once, so
      // seen keeps them in display order.
      if (skip.isShown() && t.contains(" ") && !seen.contains(t)) seen.add(t);
      if (tap && skip.isShown()) skip.performClick();
      // getNextStartedActivity removes the intent it returns, so it is kept here rather than
      // fetched again.
      return (n[0] = shadowOf(a).getNextStartedActivity()) != null;
    });
    return n[0];
  }

  String page() {
    // GUIDE_V0 false is the value the guide's last button leaves, so the loading screen goes
    // straight to MainActivity.
    PreferencesUtil.saveBoolean(app, "GUIDE_V0", false);
    Intent i = next(AppDriver.startLoading(), true);
    return shadowOf(AppDriver.page(Robolectric.buildActivity(MainActivity.class, i).setup().get(), R.id.wv_main)).getLastLoadedUrl();
  }

  @Test
  public void privacyThenAd() {
    // Two ad entries; only the first image URL is checked below.
    ans.put("/app/advertising", ("[{\"advertisingImgUrl\":\"" + H + "a1.png\"},{\"advertisingImgUrl\":\"" + H + "a2.png\"}]").getBytes());
    LoadingActivity a = start();
    // Declining privacy finishes the activity before any request reaches the server.
    click(BUTTON_NEGATIVE);
    assertTrue(a.isFinishing() && hits.isEmpty());
    a = start();
    click(BUTTON_POSITIVE);
    assertEquals("1", PreferencesUtil.readString(app, "has_ask_privacy", "0"));
    // Accepting stores has_ask_privacy as 1 and only then initialises ImageLoader.
    assertTrue(ImageLoader.getInstance().isInited() && dlg() instanceof ProgressDialog);
    ImageView iv = a.findViewById(R.id.iv_loading_ad);
    AppDriver.waitFor(() -> ImageLoader.getInstance().getLoadingUriForView(iv) != null);
    // The loading URI has a suffix after the image URL, so only the prefix is checked.
    assertTrue(ImageLoader.getInstance().getLoadingUriForView(iv).startsWith(H + "a1.png_"));
    // The advertising request is the first hit and carries operatorId.
    assertEquals(H + "app/advertising?operatorId=6584", hits.get(0));
    next(a, true);
    // A second start has consent stored and still reaches the next screen.
    assertNotNull(next(start(), true));
  }

  @Test
  public void upgradeLaterSkippedForced() {
    // Reply offering 1.10.0; the force flag is appended per case, "0" optional and "1" forced.
    String up = "{\"versionNo\":\"1.10.0\",\"downloadUrl\":\"" + H + "a.apk\",\"isForceUpdateFlag\":";
    on(up + "\"0\"}");
    AppDriver.startLoading();
    update();
    click(BUTTON_POSITIVE);
    // Accepting queues the apk download with DownloadManager.
    assertEquals(H + "a.apk", shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0)).getUri().toString());
    // The check sends the installed version 1.3.0.
    assertTrue(hits.contains(H + "app/upgrade?operatorId=6584&versionNo=1.3.0"));
    LoadingActivity a = start();
    update();
    click(BUTTON_NEGATIVE);
    // Declining stores skip_ plus the offered version, and loading then continues.
    assertTrue(PreferencesUtil.readBoolean(app, "skip_1.10.0", false));
    assertNotNull(next(a, true));
    assertNotNull(next(start(), true));
    on(up + "\"1\"}");
    start();
    // For a forced update the negative button is hidden.
    assertEquals(View.GONE, update().getButton(BUTTON_NEGATIVE).getVisibility());
  }

  @Test
  public void h5DownloadedThenReused() throws IOException {
    ByteArrayOutputStream zip = new ByteArrayOutputStream();
    // A zip with one empty VUE-APP/index.html entry is enough for the bundle to be accepted.
    try (ZipOutputStream z = new ZipOutputStream(zip)) {
      z.putNextEntry(new ZipEntry("VUE-APP/index.html"));
    }
    ans.put("/h5.zip", zip.toByteArray());
    h5("23.05.01.01");
    // The bundle is expected unpacked under .H5/<version> in the external cache and the page
    // loaded from there as a file URL.
    String dir = app.getExternalCacheDir() + "/.H5/23.05.01.01", url = "file:" + dir + "/VUE-APP/index.html?operatorId=6584";
    assertEquals(url, page());
    assertTrue(new File(dir, "VUE-APP/index.html").exists() && FolderUtil.isFolderAuthed(dir));
    // The second launch reuses the unpacked bundle, so the zip is fetched once.
    assertEquals(url, page());
    assertEquals(1, Collections.frequency(hits, H + "h5.zip"));
  }

  @Test
  public void bundledPageKept() {
    // With no upgrade reply (404) the bundled asset page is used.
    assertEquals(BUNDLED, page());
    h5("23.04.06.06");
    assertEquals(BUNDLED, page());
    assertFalse(hits.contains(H + "h5.zip"));
    h5("23.05.01.01");
    assertEquals(BUNDLED, page());
    assertTrue(hits.contains(H + "h5.zip"));
  }

  @Test
  public void countdownThenGuide() throws InterruptedException {
    // back during the countdown: nothing opens later
    var left = Robolectric.buildActivity(LoadingActivity.class).setup();
    // Accepting privacy lets the countdown start.
    click(BUTTON_POSITIVE);
    AppDriver.waitFor(left.get().findViewById(R.id.tv_loading_skip)::isShown);
    left.get().onBackPressed();
    left.pause().stop().destroy();
    // 4000 ms of wall time followed by idling gives any start scheduled before destroy its chance
    // to happen.
    Thread.sleep(4000);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(left.get()).getNextStartedActivity());
    Intent i = next(AppDriver.startLoading(), false);
    // Without tapping, every step from 3 down to 0 is shown before the guide opens.
    assertEquals(Arrays.asList("跳过 3", "跳过 2", "跳过 1", "跳过 0"), seen);
    assertEquals(GuideActivity.class.getName(), i.getComponent().getClassName());
    GuideActivity g = Robolectric.buildActivity(GuideActivity.class, i).setup().get();
    ViewPager vp = g.findViewById(R.id.whatsnew_viewpager);
    // Page index 2 holds the button that closes the guide.
    vp.setCurrentItem(2);
    ArrayList<View> last = new ArrayList<>();
    vp.findViewsWithText(last, "立即体验", View.FIND_VIEWS_WITH_TEXT);
    last.get(0).performClick();
    // Closing the guide stores GUIDE_V0 as false.
    assertFalse(PreferencesUtil.readBoolean(app, "GUIDE_V0", true));
    assertEquals(MainActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
  }
}

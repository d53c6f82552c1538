/*
 * Drives MainActivity's JavaScript bridge under Robolectric for device jobs: location with its
 * permission flow and timeout, handing a destination to an installed map app, placing a call, and
 * picking an image from the album or camera. Each bridge call goes through go, which quotes the
 * argument and then reads the page's reply with got from the last script evaluated in the main
 * WebView. Permission dialogs are accepted with ok, and permission results are fed back by calling
 * onRequestPermissionsResult directly, so the order of grant, request and result calls inside each
 * test matters.
 */
package com.evradex;

import static android.Manifest.permission.*;
import static android.app.Activity.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.*;
import android.location.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.evradex.permission.PermissionsHelper;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.*;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceJobsTest {
  /**
   * Both location permissions, in the order the activity is asserted to request them; the same
   * array is passed back as the permissions of simulated results.
   */
  static final String[] LOC = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
  /**
   * Destination arguments are a type tag followed by latitude and longitude; NO_NAV and NO_LOC are
   * the exact failure replies built by failed.
   */
  static final String GD = "gd,30.5,114.3", BD = "bd,30.5,114.3", NO_NAV = failed("未安装该导航软件"), NO_LOC = failed("没有定位权限");
  /**
   * JUnit makes a new instance for each test method, so every test starts from its own
   * MainActivity.
   */
  private final MainActivity main = AppDriver.startMain();

  /**
   * Wraps d in double quotes so it reaches bridge method m as a JS string literal, then returns
   * got's decoded reply, or null when nothing was evaluated.
   */
  String go(String m, String d) throws Exception {
    AppDriver.call(main, m, "\"" + d + "\"");
    return got();
  }

  String got() throws Exception {
    // Runs pending main-looper tasks first, so replies posted from callbacks reach the WebView
    // before it is read.
    shadowOf(getMainLooper()).idle();
    String js = shadowOf(AppDriver.page(main, R.id.wv_main)).getLastEvaluatedJavascript();
    // Drops the first 21 characters and the final character of the last evaluated script, parses
    // the rest as a JSON array and returns its first string; an empty script gives null, which the
    // tests treat as "no reply yet".
    return js.isEmpty() ? null : new JSONArray(js.substring(21, js.length() - 1)).getString(0);
  }

  /**
   * m is inserted without escaping, so the result only matches replies whose message contains no
   * quotes.
   */
  static String failed(String m) {
    return "{\"code\":\"failed\",\"message\":\"" + m + "\"}";
  }

  void ok() {
    // Idling after the click lets any work the click posted, such as a permission request, run
    // before the next assertion.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(getMainLooper()).idle();
  }

  void grant(String... p) {
    shadowOf(main.getApplication()).grantPermissions(p);
  }

  @Test
  public void getLocation() throws Exception {
    // An unsupported type tag is refused before any permission request.
    assertEquals(failed("不支持该定位类型"), go("getLocation", "bd"));
    // An empty type with no permission raises an explanation dialog; accepting it requests both
    // location permissions.
    go("getLocation", "");
    ok();
    assertArrayEquals(LOC, shadowOf(main).getLastRequestedPermission().requestedPermissions);
    // denied once, not for good: no settings screen
    shadowOf(main).clearNextStartedActivities();
    for (String p : LOC) shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
    main.onRequestPermissionsResult(1001, LOC, new int[]{-1, -1});
    assertEquals(NO_LOC, got());
    assertNull(shadowOf(main).getNextStartedActivity());
    ShadowAlertDialog.reset();
    // A second request right after the denial fails at once and shows no dialog.
    assertEquals(NO_LOC, go("getLocation", ""));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    // Moving the last request time 300 000 ms, five minutes, into the past lets the next call show
    // the dialog again.
    PermissionsHelper.getInstance().setLastLocationRequestTime(System.currentTimeMillis() - 300_000);
    go("getLocation", "");
    ok();
    grant(LOC);
    // new int[2] holds two zeros, PERMISSION_GRANTED for both.
    main.onRequestPermissionsResult(1001, LOC, new int[2]);
    Location l = new Location("gps");
    l.setLatitude(30.5);
    l.setLongitude(114.3);
    // The reply only arrives once a fix is simulated on the LocationManager shadow; got then shows
    // latitude and longitude as JSON numbers.
    shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(l);
    assertEquals("{\"latitude\":30.5,\"longitude\":114.3}", got());
    go("setLocationTimeout", "100");
    // With the timeout set to 100, getLocation gives no immediate reply, and advancing the looper
    // by 100 ms yields the timeout failure.
    assertNull(go("getLocation", ""));
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    assertEquals(failed("定位超时"), got());
  }

  /**
   * Installs package p, asks navigator for destination to, and checks the success reply plus an
   * intent aimed at p; only the prefix u of the data URI is compared, so extra query parameters
   * after it pass.
   */
  void navigate(String to, String p, String u) throws Exception {
    PackageInfo info = new PackageInfo();
    info.packageName = p;
    shadowOf(main.getPackageManager()).installPackage(info);
    assertEquals("{\"code\":\"success\",\"message\":\"nav success\"}", go("navigator", to));
    Intent n = shadowOf(main).getNextStartedActivity();
    assertEquals(p, n.getPackage());
    assertTrue(n.getDataString().startsWith(u));
  }

  @Test
  public void navigator() throws Exception {
    // No map package is installed yet, so the list is empty.
    assertEquals("{\"navTypes\":[]}", go("getNavTypes", ""));
    // Only two comma-separated parts are given, so the argument is rejected.
    assertEquals(failed("参数错误"), go("navigator", "gd,30.5"));
    assertEquals(NO_LOC, go("navigator", GD));
    // Accepting the dialog opens the app's details settings, identified by its package: data URI.
    ok();
    assertEquals("package:com.evradex", shadowOf(main).getNextStartedActivity().getDataString());
    grant(LOC);
    assertEquals(NO_NAV, go("navigator", GD));
    navigate(GD, "com.autonavi.minimap", "amapuri://route/plan/?dlat=30.5&dlon=114.3&");
    // Once a package is installed, getNavTypes lists its type tag.
    assertEquals("{\"navTypes\":[\"gd\"]}", go("getNavTypes", ""));
    // Each type tag needs its own package; the first install does not serve the second type.
    assertEquals(NO_NAV, go("navigator", BD));
    navigate(BD, "com.baidu.BaiduMap", "baidumap://map/direction?destination=30.5,114.3&");
  }

  @Test
  public void callTel() throws Exception {
    // A scanCode dialog is raised and accepted first; callTel's request must still be the last one
    // recorded.
    go("scanCode", "");
    ok();
    assertEquals(failed("没有拨打电话的权限"), go("callTel", "10086"));
    assertEquals(CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    grant(CALL_PHONE);
    // new int[1] reports the single permission as granted.
    main.onRequestPermissionsResult(1204, new String[]{CALL_PHONE}, new int[1]);
    assertEquals("{\"code\":\"success\",\"message\":\"\"}", go("callTel", "10086"));
    // filterEquals compares action, data and target but not extras, here ACTION_CALL with
    // tel:10086.
    assertTrue(new Intent(Intent.ACTION_CALL, Uri.parse("tel:10086")).filterEquals(shadowOf(main).getNextStartedActivity()));
    // getNextStartedActivity removes what it returns, so this reads a further started intent,
    // which must carry no explicit component.
    assertNull(shadowOf(main).getNextStartedActivity().getComponent());
  }

  Intent pick(String t) throws Exception {
    // chooseImage gives no immediate reply; the picker or camera intent is the last activity
    // started for result.
    assertNull(go("chooseImage", t));
    return shadowOf(main).getNextStartedActivityForResult().intent;
  }

  void photo(OutputStream o) throws Exception {
    // A blank 1000 x 1200 PNG; o is closed so the image is complete before the result is
    // delivered.
    Bitmap.createBitmap(1000, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
    o.close();
  }

  String answer(Intent i, int r, Intent d) throws Exception {
    // Delivers result r with data d for request i, then reads the reply through AppDriver.answer
    // and got.
    shadowOf(main).receiveResult(i, r, d);
    AppDriver.answer(main);
    return got();
  }

  void jpeg(String a) throws Exception {
    byte[] jpg = Base64.decode(new JSONObject(a).getString("picBase64Data"), 0);
    // -1 is the byte 0xFF that opens every JPEG stream.
    assertEquals(-1, jpg[0]);
    Bitmap b = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
    // Only the area is compared: 480 x 576 = 276 480 keeps the 5:6 ratio of the 1000 x 1200
    // source, though any shape of that area would pass.
    assertEquals(480 * 576, b.getWidth() * b.getHeight());
  }

  @Test
  public void chooseImage() throws Exception {
    File f = new File(main.getExternalCacheDir(), "a.png");
    photo(new FileOutputStream(f));
    // The album result carries a FileProvider URI for a file in the external cache.
    jpeg(answer(pick("album"), RESULT_OK, new Intent().setData(FileProvider.getUriForFile(main, "com.evradex.fileprovider", f))));
    Intent camera = pick("camera");
    // The test writes the photo into the EXTRA_OUTPUT URI the app put on the camera intent, then
    // answers with no data.
    photo(main.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
    jpeg(answer(camera, RESULT_OK, null));
    // Nine bytes that are not an image make decoding fail, giving the image-info failure.
    new FileOutputStream(f).write(new byte[9]);
    assertEquals(failed("获取图片失败图片信息错误"), answer(pick("album"), RESULT_OK, new Intent().setData(Uri.fromFile(f))));
    // A cancelled pick produces no reply at all.
    shadowOf(main).receiveResult(pick("album"), RESULT_CANCELED, null);
    assertNull(got());
  }
}

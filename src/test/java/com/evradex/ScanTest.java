/*
 * Tests QR scanning: the scanCode bridge call's camera permission dialog, the scan screen's own
 * permission handling, decoding one or two codes from frames fed straight to the camera scan,
 * typed terminal numbers, album images and the flashlight button. scan starts MainActivity, calls
 * scanCode with the camera granted, keeps the NewScanActivity intent in intent, and builds the
 * screen with the chosen camera state; screen can rebuild it later from the same intent. answered
 * strips backslashes from the page's reply before comparing its result and type.
 */
package com.evradex;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.*;
import android.widget.*;

import com.evradex.activities.NewScanActivity;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
  private MainActivity main;
  private Intent intent;

  private static void perm(boolean grant, String p) {
    var app = shadowOf(RuntimeEnvironment.getApplication());
    if (grant) app.grantPermissions(p);
    else app.denyPermissions(p);
  }

  // codes centred at (100 + 200 i, 100)
  private static Bitmap frame(String... texts) throws Exception {
    // 200 pixels per code plus 10; eraseColor(-1) fills the background white, since -1 is
    // 0xFFFFFFFF.
    Bitmap b = Bitmap.createBitmap(200 * texts.length + 10, 200, Bitmap.Config.ARGB_8888);
    b.eraseColor(-1);
    for (int i = 0; i < texts.length; i++) {
      // Each 160 x 160 matrix is drawn from offset (200 i + 20, 20); adding half of 160 gives the
      // centres named above.
      var m = new QRCodeWriter().encode(texts[i], com.google.zxing.BarcodeFormat.QR_CODE, 160, 160);
      for (int x = 0; x < 160; x++)
        for (int y = 0; y < 160; y++)
          if (m.get(x, y)) b.setPixel(200 * i + 20 + x, 20 + y, 0xFF000000);
    }
    return b;
  }

  private static void ok(boolean ok) {
    // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
    ShadowAlertDialog.getLatestAlertDialog().getButton(ok ? -1 : -2).performClick();
    AppDriver.waitFor(() -> true);
  }

  private static String toast() {
    AppDriver.waitFor(() -> true);
    return ShadowToast.getTextOfLatestToast();
  }

  private static void answer(Activity a, boolean grant) {
    var r = shadowOf(a).getLastRequestedPermission();
    // Sends one result, 0 for granted or -1 for denied, matching the single permission requested
    // in these tests.
    a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{grant ? 0 : -1});
  }

  private ActivityController<NewScanActivity> screen(boolean camera) {
    perm(camera, CAMERA);
    return Robolectric.buildActivity(NewScanActivity.class, intent).setup();
  }

  private void scanCode(boolean camera) throws Exception {
    perm(camera, CAMERA);
    AppDriver.call(main, "scanCode", "\"\"");
  }

  private NewScanActivity scan(boolean camera) throws Exception {
    main = AppDriver.startMain();
    // scanCode always runs with the camera granted so the screen opens; the camera argument only
    // affects how the screen is built.
    scanCode(true);
    intent = shadowOf(main).getNextStartedActivity();
    assertEquals(NewScanActivity.class.getName(), intent.getComponent().getClassName());
    return screen(camera).get();
  }

  private void answered(String text, String type) {
    assertEquals("\"{\"result\":\"" + text + "\",\"type\":\"" + type + "\"}\"", AppDriver.answer(main).replace("\\", ""));
  }

  @Test
  public void pageAsksPermission() throws Exception {
    scan(true);
    // With the camera denied at the call, the dialog is accepted and the request answered, first
    // denied, then granted; only the grant starts the screen.
    for (boolean grant : new boolean[]{false, true}) {
      scanCode(false);
      ok(true);
      perm(grant, CAMERA);
      answer(main, grant);
    }
    assertNotNull(shadowOf(main).getNextStartedActivity());
    assertTrue(AppDriver.answer(main).contains("failed"));
    scanCode(false);
    // Declining the dialog also leaves a failed reply.
    ok(false);
    assertTrue(AppDriver.answer(main).contains("failed"));
  }

  @Test
  public void oneCode() throws Exception {
    NewScanActivity a = scan(true);
    // onFrame decodes the bitmap directly, without any camera.
    a.getCameraScan().onFrame(frame("P1"));
    answered("P1", "scan");
    assertTrue(a.isFinishing());
  }

  private static void controls(Activity a, int visibility) {
    for (int id : new int[]{R.id.cly_lights, R.id.cly_input_pile_no, R.id.cly_input_open_album})
      assertEquals(visibility, a.findViewById(id).getVisibility());
  }

  @Test
  public void twoCodes() throws Exception {
    NewScanActivity a = scan(true);
    com.evradex.views.ViewfinderView v = a.findViewById(R.id.viewfinderView);
    a.getCameraScan().onFrame(frame("A", "B"));
    // Two codes pause the scan: points are drawn and the three control groups hidden.
    assertTrue(v.isShowPoints());
    controls(a, View.GONE);
    // Back clears the points and restores the controls instead of closing.
    a.onBackPressed();
    assertFalse(v.isShowPoints() || a.isFinishing());
    controls(a, View.VISIBLE);
    a.getCameraScan().onFrame(frame("A", "B"));
    // Code B's centre is x = 200 x 1 + 100 = 300 in the 410-wide frame, scaled to view width; y is
    // the middle, matching centre 100 of the 200-high frame.
    v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300f * v.getWidth() / 410, v.getHeight() / 2f, 0));
    answered("B", "scan");
    assertTrue(a.isFinishing());
  }

  @Test
  public void typedNumber() throws Exception {
    NewScanActivity a = scan(true);
    View input = a.findViewById(R.id.iv_scan_input_view);
    input.performClick();
    // Confirming an empty entry gives the prompt toast and keeps the screen open.
    ok(true);
    assertEquals("请输入终端编号", toast());
    assertFalse(a.isFinishing());
    input.performClick();
    ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("8801");
    ok(true);
    // A typed number answers with type "input" rather than "scan".
    answered("8801", "input");
    assertTrue(a.isFinishing());
  }

  private static void pick(Activity a, Bitmap b) throws Exception {
    File f = new File(a.getCacheDir(), "p.png");
    b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
    // Answers the last for-result intent with RESULT_OK (-1) and a file URI for the saved PNG.
    shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, -1, new Intent().setData(android.net.Uri.fromFile(f)));
  }

  @Test
  public void album() throws Exception {
    NewScanActivity a = scan(true);
    perm(false, READ_EXTERNAL_STORAGE);
    View album = a.findViewById(R.id.iv_scan_album_view);
    album.performClick();
    // With storage denied, the album tap asks through a dialog before the request is answered with
    // a grant.
    ok(true);
    perm(true, READ_EXTERNAL_STORAGE);
    answer(a, true);
    // A frame with no code gives the recognition-failure toast.
    pick(a, frame());
    AppDriver.waitFor(() -> "二维码识别失败".equals(toast()));
    // Storage is now granted, so the second tap goes straight to the picker.
    album.performClick();
    pick(a, frame("P5"));
    answered("P5", "scan");
  }

  @Test
  public void light() throws Exception {
    NewScanActivity a = scan(true);
    TextView label = a.findViewById(R.id.tv_scan_light_sn);
    View light = a.findViewById(R.id.iv_scan_light_view);
    // no flash, then on, off; a second tap within 1 s is refused
    for (String text : new String[]{"打开手电筒", "关闭手电筒", "打开手电筒"}) {
      light.performClick();
      assertEquals(text, label.getText().toString());
      // Flash support is set after the first tap of the first pass and stays set for later passes.
      shadowOf(a.getPackageManager()).setSystemFeature("android.hardware.camera.flash", true);
      light.performClick();
      assertEquals("操作太频繁", toast());
      assertEquals(text, label.getText().toString());
      // Waiting 1000 ms passes the one-second limit before the next pass taps again.
      Thread.sleep(1000);
    }
  }

  @Test
  public void screenAsksPermission() throws Exception {
    NewScanActivity a = scan(false);
    // A screen built without the camera asks through its dialog; a denial gives the permission
    // toast.
    ok(true);
    answer(a, false);
    assertEquals("需要打开相机权限才能使用扫码功能", toast());
    a = screen(false).get();
    // On a new build, a denied request followed by declining the dialog finishes the screen.
    answer(a, false);
    ok(false);
    assertTrue(a.isFinishing());
    var c = screen(false);
    a = c.get();
    ok(true);
    // Accepting on a further build opens the app details settings.
    assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
    perm(true, CAMERA);
    // After granting, pausing and resuming lets the same screen start decoding.
    c.pause().resume();
    a.getCameraScan().onFrame(frame("P7"));
    answered("P7", "scan");
  }
}

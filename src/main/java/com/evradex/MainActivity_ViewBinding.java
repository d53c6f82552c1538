package com.evradex;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds MainActivity's root layout and its two status bar views. Each lookup throws if its id is
 * missing or has the wrong type.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.fyRoot = Utils.findRequiredViewAsType(source, R.id.fy_root, "field 'fyRoot'", FrameLayout.class);
    target.viewStatusBar = Utils.findRequiredView(source, R.id.view_status_fill, "field 'viewStatusBar'");
    target.viewStatusImage = Utils.findRequiredView(source, R.id.view_status_bar_image, "field 'viewStatusImage'");
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // target is nulled on the first unbind, so a second unbind always throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fyRoot = null;
    target.viewStatusBar = null;
    target.viewStatusImage = null;
  }
}

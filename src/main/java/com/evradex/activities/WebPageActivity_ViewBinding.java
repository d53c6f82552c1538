/*
 * Binds WebPageActivity's top bar, DWebView and status bar view from a source view, which defaults
 * to the window's decor view, straight into the activity's fields. The status bar view is found as
 * a plain View with no type check. unbind clears the target before the three fields, so a repeated
 * call throws IllegalStateException.
 */
package com.evradex.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evradex.R;
import com.evradex.views.TopView;

import wendu.dsbridge.DWebView;

public class WebPageActivity_ViewBinding implements Unbinder {
  private WebPageActivity target;

  public WebPageActivity_ViewBinding(WebPageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WebPageActivity_ViewBinding(WebPageActivity target, View source) {
    this.target = target;

    target.mTopView = Utils.findRequiredViewAsType(source, R.id.view_top, "field 'mTopView'", TopView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.wv_page, "field 'mWebView'", DWebView.class);
    target.viewStatusBar = Utils.findRequiredView(source, R.id.view_status_bar, "field 'viewStatusBar'");
  }

  @Override
  public void unbind() {
    WebPageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopView = null;
    target.mWebView = null;
    target.viewStatusBar = null;
  }
}

/*
 * Looks up LoadingActivity's progress view and updating layout in a source view, which is the
 * decor view by default, and assigns them straight to the activity's fields. unbind drops the held
 * target and nulls both fields, so a second unbind throws IllegalStateException. A required view
 * that is missing makes its lookup throw.
 */
package com.evradex.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evradex.R;
import com.evradex.views.YKCProgress;

public class LoadingActivity_ViewBinding implements Unbinder {
  private LoadingActivity target;

  public LoadingActivity_ViewBinding(LoadingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoadingActivity_ViewBinding(LoadingActivity target, View source) {
    this.target = target;

    target.mPvUpdate = Utils.findRequiredViewAsType(source, R.id.pv_update, "field 'mPvUpdate'", YKCProgress.class);
    target.lyUpdating = Utils.findRequiredViewAsType(source, R.id.ly_h5_updating, "field 'lyUpdating'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LoadingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPvUpdate = null;
    target.lyUpdating = null;
  }
}

/*
 * Gives each screen a fixed start-up order and shared helpers for progress dialogs, closing the
 * app's screens and opening another screen. Subclasses supply the layout id and their view setup,
 * and the binder created in onCreate is kept so that onDestroy can release the bound views.
 */
package com.evradex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evradex.views.ALiteLoadingDialog;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's screens: sets the layout, binds its views, then initVariables, initViews and
 * initData; resume, pause and destroy follow the activity's own.
 */
public abstract class BaseActivity extends Activity {
    /**
     * Set in onCreate and released in onDestroy, which uses it without a null check.
     */
    private Unbinder mUnbinder;

    protected abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    protected void initVariables() {
    }

    protected void initData() {
    }

    protected void resume() {
    }

    protected void pause() {
    }

    public void destroy() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding has to follow setContentView so the views it looks up exist, and come before
        // initViews, which uses the bound fields.
        mUnbinder = ButterKnife.bind(this);
        initVariables();
        initViews(savedInstanceState);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    @Override
    protected void onDestroy() {
        // The subclass's destroy runs before unbind, so it can still use its bound views.
        destroy();
        mUnbinder.unbind();
        super.onDestroy();
    }

    public void showProgress(final String msg, final boolean cancelable) {
        // Posted to the UI thread so callers on worker threads can show the dialog too.
        runOnUiThread(() -> ALiteLoadingDialog.showDialog(this, msg, 0, cancelable, null));
    }

    public void hideProgress() {
        runOnUiThread(ALiteLoadingDialog::hideDialog);
    }

    /**
     * Closes every screen of the app.
     */
    public void exitApp() {
        finishAffinity();
    }

    public void jumpToPage(Class<?> page, Bundle bundle, boolean finishThis) {
        Intent intent = new Intent(this, page);
        // A null bundle starts the page without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // Finishing after startActivity closes this screen once the next one has been launched, as
        // the guide's last page does.
        if (finishThis) {
            finish();
        }
    }
}

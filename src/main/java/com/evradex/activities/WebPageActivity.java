/*
 * Reads "title" and "url" from the starting intent, shows the title in the top bar and loads the
 * url in a DWebView.
 */
package com.evradex.activities;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.evradex.R;
import com.evradex.utils.Utils;
import com.evradex.views.TopView;
import com.tencent.smtt.sdk.WebViewClient;

import wendu.dsbridge.DWebView;

/**
 * Shows one page in its own screen, with the title that the H5 page gave.
 */
public class WebPageActivity extends BaseActivity {
    @BindView(R.id.view_top)
    TopView mTopView;
    @BindView(R.id.wv_page)
    DWebView mWebView;
    @BindView(R.id.view_status_bar)
    View viewStatusBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_page;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Sizes the placeholder view to the status bar height so the top bar sits below the status
        // bar.
        viewStatusBar.getLayoutParams().height = Utils.getStatusBarHeight(this);
        mTopView.setTitle(getIntent().getStringExtra("title"));
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}

/*
 * A full white text view with a fixed retry message; its visibility is switched by show and hide,
 * and a tap calls the listener.
 */
package com.evradex.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Covers the page when it fails to load; a tap asks for a reload.
 */
public class LoadFailedView extends TextView {

    public interface OnLoadFailedViewListener {
        void onRefresh();
    }

    public LoadFailedView(Context context, AttributeSet attrs) {
        // Set after super, so these override any text or colors given in the layout XML.
        super(context, attrs);
        setText("页面加载失败，点击重试");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setTextColor(Color.DKGRAY);
    }

    public void setListener(final OnLoadFailedViewListener listener) {
        // Replaces any earlier click listener; a null listener throws once tapped.
        setOnClickListener(v -> listener.onRefresh());
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE also frees the space the view took in the layout.
        setVisibility(GONE);
    }
}

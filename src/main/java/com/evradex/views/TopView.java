/*
 * Builds the bar in code, with a back text at the left and a title centered over the whole bar.
 * The back text finishes the activity that hosts the bar.
 */
package com.evradex.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A screen's top bar: "返回" closes the screen, the title stands in the middle.
 */
public class TopView extends FrameLayout {
    /**
     * Empty until setTitle is called.
     */
    private final TextView mTitle;

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        TextView back = new TextView(context);
        back.setText("返回");
        back.setTextColor(Color.BLACK);
        // Padding in raw pixels, not dp, so it looks narrower on dense screens.
        back.setPadding(32, 0, 32, 0);
        back.setGravity(Gravity.CENTER);
        // Casts the context to Activity, so the bar must be inflated with an Activity context, or
        // a tap throws ClassCastException.
        back.setOnClickListener(v -> ((Activity) getContext()).finish());
        // Fills the bar's height at the start edge, the default gravity of a FrameLayout child.
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.BLACK);
        // The size is in sp.
        mTitle.setTextSize(18);
        // Centered in the bar itself, so the back text's width does not shift the title.
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }
}

/*
 * Draws a grey track, a blue fill in proportion to the percent and the white percent text.
 * setProgress stores the value and redraws; hide removes the bar from the layout.
 */
package com.evradex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress bar with its percent written on it.
 */
public class YKCProgress extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;

    public YKCProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Clamps to 0 to 100; e.g. 150 gives 100 and -5 gives 0.
        mProgress = Math.max(0, Math.min(100, progress));
        // Each update shows the bar again, even after hide.
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        mPaint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, w, h, mPaint);
        mPaint.setColor(0xFF1565C0);
        // Float division keeps partial pixels; e.g. a width of 300 at 45 fills 135.
        canvas.drawRect(0, 0, w * mProgress / 100f, h, mPaint);
        mPaint.setColor(Color.WHITE);
        // The text is 60% of the bar's height, with its baseline at 70% and centered on x by
        // Align.CENTER.
        mPaint.setTextSize(h * 0.6f);
        canvas.drawText(mProgress + "%", w / 2f, h * 0.7f, mPaint);
    }
}

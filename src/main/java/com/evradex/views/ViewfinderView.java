/*
 * Has two modes switched by mPoints: null draws the centered scan square, and a list draws one dot
 * per code and turns touches into picks. showResultPoints and showScanner switch between them and
 * redraw.
 */
package com.evradex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Draws the scan frame; with several codes found, draws a point on each instead, and a tap on a
 * point picks that code.
 */
public class ViewfinderView extends View {
    /**
     * Radius of a drawn dot in pixels; taps count within twice this.
     */
    private static final int POINT_RADIUS = 40;

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The list is held as passed, so later changes to it show on the next draw.
     */
    private List<Point> mPoints;
    private OnItemClickListener mListener;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(6);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void showResultPoints(List<Point> points) {
        mPoints = points;
        invalidate();
    }

    public boolean isShowPoints() {
        return mPoints != null;
    }

    public void showScanner() {
        mPoints = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false in scan mode, so touches pass through to the views below.
        if (!isShowPoints()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
            for (int i = 0; i < mPoints.size(); i++) {
                Point p = mPoints.get(i);
                // Hit distance is 80 px, twice the dot; e.g. a tap 60 px from a dot picks it. With
                // overlapping dots, the lower index wins.
                if (Math.hypot(event.getX() - p.x, event.getY() - p.y) <= POINT_RADIUS * 2) {
                    mListener.onItemClick(i);
                    break;
                }
            }
        }
        // Consumes every touch in points mode; returning true on ACTION_DOWN is what lets the
        // later ACTION_UP arrive here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isShowPoints()) {
            mPaint.setStyle(Paint.Style.FILL);
            for (Point p : mPoints) {
                // Each dot is a green disc with a white center a third of its radius.
                mPaint.setColor(0xFF2E7D32);
                canvas.drawCircle(p.x, p.y, POINT_RADIUS, mPaint);
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(p.x, p.y, POINT_RADIUS / 3f, mPaint);
            }
            return;
        }
        // A square two thirds of the shorter side, centered; e.g. 1080 by 1920 gives size 720,
        // left 180 and top 600.
        int size = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xFF4CAF50);
        canvas.drawRect(left, top, left + size, top + size, mPaint);
    }
}

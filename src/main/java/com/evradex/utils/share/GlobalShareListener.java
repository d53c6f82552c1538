package com.evradex.utils.share;

/**
 * Holds the listener of the share the page asked for last.
 */
public class GlobalShareListener {
    private static ShareListener sListener;

    public static void setListener(ShareListener listener) {
        sListener = listener;
    }

    public static ShareListener getListener() {
        return sListener;
    }
}

package com.belbenex.xenhan.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops repeated taps: a click within MIN_CLICK_INTERVAL ms of the last
 * accepted one is ignored, so one button press sends one request.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 1000;
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }
}

package com.cynorio.ui.view;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a second tap within half a second of the last accepted one.
 */
public abstract class ViewOnClickListener implements View.OnClickListener {

    static final long INTERVAL = 500;

    private long lastClick = -INTERVAL;

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick >= INTERVAL) {
            lastClick = now;
            onViewClick(view);
        }
    }

    public abstract void onViewClick(View view);
}

package com.cynorio.ui.view;

import android.content.DialogInterface;
import android.os.SystemClock;

/**
 * A dialog button listener that ignores a second tap within half a second of the last accepted one.
 */
public abstract class DialogOnClickListener implements DialogInterface.OnClickListener {

    private long lastClick = -ViewOnClickListener.INTERVAL;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick >= ViewOnClickListener.INTERVAL) {
            lastClick = now;
            onDebouncedClick(dialog, which);
        }
    }

    public abstract void onDebouncedClick(DialogInterface dialog, int which);
}

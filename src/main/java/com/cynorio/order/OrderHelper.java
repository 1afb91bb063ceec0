package com.cynorio.order;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.cynorio.ui.fragment.dialog.OrderPriceDialogFragment;

/**
 * The done-order timer: the "complete order" action starts it, and when it fires the price dialog
 * opens. Starting again replaces a pending timer.
 */
public final class OrderHelper {

    private static final long DONE_ORDER_DELAY_MS = 1000;

    private static Handler handler;
    private static Runnable pending;

    private OrderHelper() {
    }

    public static void startDoneOrderTimer(final FragmentActivity activity, final long orderRowId) {
        cancelDoneOrderTimer();
        handler = new Handler(Looper.getMainLooper());
        pending = () -> {
            pending = null;
            if (!activity.isFinishing() && !activity.getSupportFragmentManager().isStateSaved()) {
                OrderPriceDialogFragment.show(orderRowId, activity);
            }
        };
        handler.postDelayed(pending, DONE_ORDER_DELAY_MS);
    }

    public static void cancelDoneOrderTimer() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}

/*
 * Small helpers for toasts, for showing dialog fragments and for opening a map point in another
 * app.
 */
package com.cynorio.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Locale;

public class Utils {

    public static void makeToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showDialog(DialogFragment dialog, FragmentManager fragmentManager) {
        // The tag is the class's simple name, so the dialog can later be found by its class.
        dialog.show(fragmentManager, dialog.getClass().getSimpleName());
    }

    /**
     * Opens whatever navigator the device has at the given point.
     */
    public static void openNavigator(Context context, double lat, double lng) {
        // Locale.US keeps a dot as the decimal separator. %f prints six decimals, so 55.75 and
        // 37.62 give "geo:55.750000,37.620000?q=55.750000,37.620000".
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f", lat, lng, lat, lng)));
        // This flag is required when context is not an Activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

/*
 * Turns a rating packet into a toast and a notification sound, run on the UI thread, but only when
 * rating display is enabled in the preferences.
 */
package com.cynorio.socket.handler;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.notification.SoundManager;
import com.cynorio.socket.data.RatingData;
import com.cynorio.utils.Utils;

/**
 * Handler for process driver's rating updates.
 */
public class RatingHandler extends AbstractPacketHandler<RatingData> {

    private static final String TAG = "RatingHandler";

    public RatingHandler(App app) {
        super(app, RatingData.class);
    }

    @Override
    public void handle(final RatingData data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (app.getPreferences().isRatingEnabled()) {
                    StringBuilder sb = new StringBuilder();
                    // The sign picks the message: a change of -3 uses rating_sub with 3, while a
                    // change of 0 or more uses rating_add with the value as is. The current_rating
                    // line with data.value then follows on a new line.
                    if (data.rating >= 0) {
                        sb.append(String.format(getString(R.string.rating_add),
                                data.rating));
                    } else {
                        sb.append(String.format(getString(R.string.rating_sub),
                                Math.abs(data.rating)));
                    }
                    sb.append("\n");
                    sb.append(String.format(getString(R.string.current_rating),
                            data.value));
                    Utils.makeToast(app, sb.toString());
                    new SoundManager(app).playNotificationSound(1);
                }
            }
        });
    }

}

package com.cynorio.notification;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays the device's default notification sound.
 */
public class SoundManager {

    private static final long REPEAT_DELAY_MS = 1500;

    private final Context context;

    public SoundManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Plays the sound count times, one play every REPEAT_DELAY_MS.
     */
    public void playNotificationSound(int count) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (int i = 0; i < count; i++) {
            handler.postDelayed(this::play, i * REPEAT_DELAY_MS);
        }
    }

    private void play() {
        // A device may have no default sound; the notice is then silent.
        Ringtone ringtone = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }
}

package com.cynorio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cynorio.App;
import com.cynorio.Preferences;
import com.cynorio.socket.Client;
import com.cynorio.socket.packet.AuthPacket;

/**
 * Holds the driver's connection while on shift: each start connects the client (when it is not
 * connected) and logs in with the stored call sign and password; destroying it disconnects.
 */
public class MainService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Preferences preferences = ((App) getApplication()).getPreferences();
        Client client = ((App) getApplication()).getClient();
        client.connect();
        client.send(new AuthPacket(preferences.getLogin(), preferences.getPassword()));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ((App) getApplication()).getClient().disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

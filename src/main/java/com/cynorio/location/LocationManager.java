/*
 * Subscribes this object to the GPS provider and remembers the newest fix. Each fix is stored
 * first for getLastLocation and then forwarded to the app's taximeter, and updates are delivered
 * on the main looper. Until start() runs and a fix arrives, getLastLocation returns null.
 */
package com.cynorio.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Looper;
import android.util.Log;

import com.cynorio.App;

/**
 * Listens to GPS, keeps the last fix (null before one) and hands each fix to the taximeter.
 */
public class LocationManager implements LocationListener {

    /**
     * Minimum gap between updates; the distance filter passed with it is 0, so a fix is not held
     * back for moving too little.
     */
    private static final long MIN_TIME_MS = 1000;

    private final App app;
    private Location lastLocation;

    public LocationManager(App app) {
        this.app = app;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        android.location.LocationManager manager =
                (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        try {
            manager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER,
                    MIN_TIME_MS, 0, this, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // Without the location permission or a GPS provider the request throws; the failure is
            // only logged, and getLastLocation stays null.
            Log.w("LocationManager", "GPS updates unavailable", e);
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        app.getTaximeter().onLocationChanged(location);
    }
}

/*
 * Keeps the five most recent locations, newest first, and averages the speeds of those whose
 * timestamps fall inside a time window. add shifts the entries along and puts the new one in
 * front, the no-argument speed looks back five seconds from now, and clear empties every slot.
 */
package com.cynorio.taximeter;

import android.location.Location;

import com.cynorio.utils.TimeUtils;

class LocationBuffer {

    private static final int SIZE = 5;

    private Location[] mLocations = new Location[SIZE];

    public void add(Location location) {
        // Moving slots 0..3 into 1..4 overwrites the last slot, so the oldest location is dropped
        // once five are held.
        System.arraycopy(mLocations, 0, mLocations, 1, SIZE - 1);
        mLocations[0] = location;
    }

    public int speed() {
        long currentTime = System.currentTimeMillis();
        return speed(currentTime - TimeUtils.secondsToMilliseconds(SIZE), currentTime);
    }

    public int speed(long fromTime, long toTime) {
        double speedSum = 0;
        int speedCount = 0;

        for (Location l : mLocations) {
            if (l != null && l.getTime() >= fromTime && l.getTime() <= toTime) {
                speedCount++;
                speedSum += l.getSpeed();
            }
        }
        if (speedCount > 0) {
            // The average is truncated, e.g. speeds 3, 4 and 4 give 11 / 3 = 3.67, returned as 3.
            double avrSpeed = speedSum / speedCount;
            return (int) avrSpeed;
        }
        return 0;
    }

    public void clear() {
        mLocations = new Location[SIZE];
    }
}

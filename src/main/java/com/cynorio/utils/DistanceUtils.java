/*
 * Converts between metres and kilometres by a factor of 1000.
 */
package com.cynorio.utils;

public class DistanceUtils {

    public static double mToKm(double metres) {
        return metres / 1000;
    }

    public static double kmToM(double kilometres) {
        return kilometres * 1000;
    }
}

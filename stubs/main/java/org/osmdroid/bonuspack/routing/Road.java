// Stand-in for osmbonuspack's Road (org.osmdroid.bonuspack), which no registry here serves.
package org.osmdroid.bonuspack.routing;

/** A route: its length and its travel time. */
public class Road {

    /** Length in km. */
    public double mLength;

    /** Duration in seconds. */
    public double mDuration;
}

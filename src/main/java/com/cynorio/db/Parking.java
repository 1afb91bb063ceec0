package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/** A parking and the queue of drivers standing on it. */
@Table(name = "Parkings")
public class Parking extends Model {

    @Column public int parkingId;
    @Column public String name;
    /** Comma-separated driver ids in queue order. */
    @Column public String drivers;

    public static Parking getById(long parkingId) {
        return new Select().from(Parking.class).where("parkingId = ?", parkingId).executeSingle();
    }

    /** The parkings whose queue holds the driver. */
    public static List<Parking> getParkings(int driverId) {
        List<Parking> parkings = new ArrayList<>();
        for (Parking parking : new Select().from(Parking.class).<Parking>execute()) {
            if (parking.getDriver(driverId) != null) {
                parkings.add(parking);
            }
        }
        return parkings;
    }

    /** The driver id when the driver is in this queue, else null. */
    public Integer getDriver(int driverId) {
        if (drivers != null) {
            for (String id : drivers.split(",")) {
                if (id.trim().equals(String.valueOf(driverId))) {
                    return driverId;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}

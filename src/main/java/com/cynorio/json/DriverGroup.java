package com.cynorio.json;

/** A driver group of a company; shown by its name. */
public class DriverGroup {

    private int driverGroupId;
    private String name;

    public int getDriverGroupId() {
        return driverGroupId;
    }

    @Override
    public String toString() {
        return name;
    }
}

package com.cynorio.json;

/** A company's driver groups and the rate given to its new drivers. */
public class DriverGroupResponse {

    public DriverGroup[] driverGroups;
    public DriverRate driverRate;

    public static class DriverRate {

        private int id;

        public int getId() {
            return id;
        }
    }
}

package com.cynorio.socket.data;

import org.msgpack.annotation.Message;

import java.util.List;

/**
 * Every parking with the call signs queued on it, in queue order.
 */
@Message
public class ParkingsQueuesData {

    public List<ParkingData> parkings;

    @Message
    public static class ParkingData {
        public int parkingId;
        public String name;
        public List<Integer> drivers;
    }
}

package com.cynorio.socket.data;

import org.msgpack.annotation.Message;

/**
 * The tariff zone the current order runs in.
 */
@Message
public class TariffZoneData {

    public int zoneId;
    public String name;
    public float pricePerKm;
    public float pricePerMinute;
    public double charge;
}

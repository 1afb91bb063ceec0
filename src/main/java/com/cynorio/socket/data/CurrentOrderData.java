package com.cynorio.socket.data;

import org.msgpack.annotation.Message;

/**
 * The order the driver now carries out, and the tariff it runs on.
 */
@Message
public class CurrentOrderData {

    public int orderId;
    public int tariffId;
}

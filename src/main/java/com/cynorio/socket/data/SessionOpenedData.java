package com.cynorio.socket.data;

import org.msgpack.annotation.Message;

/**
 * The login succeeded; the driver's call sign.
 */
@Message
public class SessionOpenedData {

    public int driverId;
}

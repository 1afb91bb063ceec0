package com.cynorio.socket.data;

import org.msgpack.annotation.Message;

/**
 * An order that is gone for this driver (taken by another, cancelled or done).
 */
@Message
public class DeleteOrderData {

    public int orderId;
}

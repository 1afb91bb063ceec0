package com.cynorio.socket.data;

import org.msgpack.annotation.Message;

/**
 * One payment of a done order; checkNumber is null unless the payment type asks for it.
 */
@Message
public class PaymentData {

    public double price;
    public int paymentType;
    public String checkNumber;
}

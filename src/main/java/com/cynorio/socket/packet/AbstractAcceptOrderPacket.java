package com.cynorio.socket.packet;

/**
 * The driver accepts an offered order; each order source has its own code. Body: [orderId].
 */
public abstract class AbstractAcceptOrderPacket extends Packet {

    protected AbstractAcceptOrderPacket(byte code, Integer orderId) {
        super(code, orderId);
    }
}

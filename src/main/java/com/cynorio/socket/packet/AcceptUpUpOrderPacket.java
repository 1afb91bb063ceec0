package com.cynorio.socket.packet;

/**
 * Accepts an order of the UPUP source.
 */
public class AcceptUpUpOrderPacket extends AbstractAcceptOrderPacket {

    public AcceptUpUpOrderPacket(Integer orderId) {
        super(PacketCode.ACCEPT_UPUP_ORDER, orderId);
    }
}

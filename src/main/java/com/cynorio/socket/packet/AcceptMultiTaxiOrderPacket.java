package com.cynorio.socket.packet;

/**
 * Accepts an order of the multi taxi source.
 */
public class AcceptMultiTaxiOrderPacket extends AbstractAcceptOrderPacket {

    public AcceptMultiTaxiOrderPacket(Integer orderId) {
        super(PacketCode.ACCEPT_MULTI_TAXI_ORDER, orderId);
    }
}

package com.cynorio.socket.packet;

/**
 * Accepts an order of the exchange source.
 */
public class AcceptExchangeOrderPacket extends AbstractAcceptOrderPacket {

    public AcceptExchangeOrderPacket(Integer orderId) {
        super(PacketCode.EXCHANGE_ORDER_ACCEPT, orderId);
    }
}

package com.cynorio.socket.packet;

/**
 * Accepts an order of the RBT source.
 */
public class AcceptRbtOrderPacket extends AbstractAcceptOrderPacket {

    public AcceptRbtOrderPacket(Integer orderId) {
        super(PacketCode.ACCEPT_RBT_ORDER, orderId);
    }
}

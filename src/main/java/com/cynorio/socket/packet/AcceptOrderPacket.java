package com.cynorio.socket.packet;

/**
 * Accepts one of the dispatcher's own orders (OWN source, reserved orders too).
 */
public class AcceptOrderPacket extends AbstractAcceptOrderPacket {

    public AcceptOrderPacket(Integer orderId) {
        super(PacketCode.ACCEPT_ORDER_PACKET_CODE, orderId);
    }
}

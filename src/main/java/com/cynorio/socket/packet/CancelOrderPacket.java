package com.cynorio.socket.packet;

/**
 * The driver cancels an order with a reject reason. Body: [orderId, reasonId].
 */
public class CancelOrderPacket extends Packet {

    public CancelOrderPacket(int orderId, byte reasonId) {
        super(PacketCode.CANCEL_ORDER_PACKET_CODE, orderId, reasonId);
    }
}

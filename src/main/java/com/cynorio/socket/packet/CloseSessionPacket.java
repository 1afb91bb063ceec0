package com.cynorio.socket.packet;

/**
 * The driver ends the shift; the server closes the connection. Body: [].
 */
public class CloseSessionPacket extends Packet {

    public CloseSessionPacket() {
        super(PacketCode.CLOSE_SESSION_PACKET_CODE);
    }
}

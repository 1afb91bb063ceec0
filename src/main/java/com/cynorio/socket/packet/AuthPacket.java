package com.cynorio.socket.packet;

/**
 * Opens the driver's session. Body: [login (call sign), password].
 */
public class AuthPacket extends Packet {

    public AuthPacket(String login, String password) {
        super(PacketCode.AUTH_PACKET_CODE, login, password);
    }
}

package com.cynorio.socket.packet;

/**
 * A text message from the driver to the dispatcher. Body: [text].
 */
public class MessageToDispatcherPacket extends Packet {

    public MessageToDispatcherPacket(String text) {
        super(PacketCode.MESSAGE_TO_DISPATCHER_PACKET_CODE, text);
    }
}

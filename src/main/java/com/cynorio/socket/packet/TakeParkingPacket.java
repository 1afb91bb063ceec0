package com.cynorio.socket.packet;

/**
 * Takes a place in a parking queue; a negative id leaves that parking. Body: [parkingId].
 */
public class TakeParkingPacket extends Packet {

    public TakeParkingPacket(int parkingId) {
        super(PacketCode.TAKE_PARKING_PACKET_CODE, parkingId);
    }
}

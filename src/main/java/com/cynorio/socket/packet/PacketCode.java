/*
 * Lists the one-byte codes that tag each packet type on the socket, as interface constants so
 * implementing or importing classes can use them directly. Each value must stay unique because a
 * code identifies exactly one packet type. The numbers are neither contiguous nor in declaration
 * order, so check the whole list before picking a new one. Java bytes run from -128 to 127 and 127
 * is already taken, so any new positive code has to be 126 or less.
 */
package com.cynorio.socket.packet;

/**
 * Contains byte codes for all packet types.
 */
public interface PacketCode {

    public static final byte CONFIG_PACKET_CODE = 1;
    public static final byte AUTH_PACKET_CODE = 2;
    public static final byte OPEN_SESSION_PACKET_CODE = 3;
    public static final byte CLOSE_SESSION_PACKET_CODE = 4;
    public static final byte PARCKINGS_QUEUES_PACKET_CODE = 5;
    public static final byte PARKING_UPDATE_PACKET_CODE = 6;
    public static final byte ORDER_PACKET_CODE = 7;
    public static final byte BROADCAST_PACKET_CODE = 8;
    /**
     * Taximeter state has two codes, 9 to push and 10 to pull, so each direction is its own packet
     * type.
     */
    public static final byte PUSH_TAXIMETER_STATE = 9;
    public static final byte PULL_TAXIMETER_STATE = 10;
    public static final byte ACCEPT_ORDER_PACKET_CODE = 11;
    public static final byte DELETE_ORDER_PACKET_CODE = 12;
    public static final byte ORDER_STATE_PACKET_CODE = 13;
    public static final byte ORDER_DETAILS_PACKET_CODE = 14;
    public static final byte CANCEL_ORDER_PACKET_CODE = 17;
    public static final byte TAKE_PARKING_PACKET_CODE = 18;
    /**
     * Declared after 17 and 18 although its value is 16; only the numeric value matters, not where
     * a constant is declared. No constant here uses 15.
     */
    public static final byte SOS_PACKET_CODE = 16;
    public static final byte ANSWER_PACKET_CODE = 21;
    public static final byte LEAVE_ALL_PARKINGS_PACKET_CODE = 22;
    public static final byte DELETE_DRIVER_FROM_ALL_PARKINGS_CODE = 23;
    public static final byte SESSION_OPENED_PACKET_CODE = 24;
    public static final byte RESERVED_ORDERS_PACKET_CODE = 25;
    public static final byte DRIVER_IB_DANGER_PACKET_CODE = 26;
    public static final byte GET_DRIVER_LOCATION_PACKET_CODE = 27;
    public static final byte BREAK_PACKET_CODE = 28;
    public static final byte CLEAN_BROADCAST_PACKET_CODE = 29;
    public static final byte CURRENT_ORDER_PACKET_CODE = 30;
    public static final byte DISCONNECT_PACKET_CODE = 31;
    public static final byte ORDER_DONE_PACKET_CODE = 32;
    public static final byte CALL_CLIENT_PACKET_CODE = 33;
    public static final byte BAN_PACKET_CODE = 34;

    public static final byte EXCHANGE_ORDERS = 36;
    public static final byte EXCHANGE_ORDER_ACCEPT = 37;
    public static final byte EXCHANGE_ORDER_DELETE = 38;
    public static final byte EXCHANGE_TARIFF = 39;

    public static final byte DRIVER_STATE_PACKET_CODE = 40;
    public static final byte CHECK_UPDATE_PACKET_CODE = 41;
    public static final byte TARIFF_ZONE_PACKET_CODE = 42;
    public static final byte ORDER_UPDATE_PACKET_CODE = 47;
    public static final byte ORDER_RESTORE_PACKET_CODE = 48;
    /**
     * This is a separate value from DRIVER_BALANCE_UPDATED (78); the two are different packet
     * codes despite their similar names.
     */
    public static final byte DRIVER_BALANCE_UPDATE_PACKET_CODE = 49;

    public static final byte ILLEGITIMATE_ORDER_PACKET_CODE = 50;

    /**
     * UpUp (51-55) and RBT (56-60) use the same sequence of orders list, accept, accepted, tariff
     * and delete. The multi taxi group (65-69) puts delete before tariff, so offsets within a
     * group cannot be assumed.
     */
    public static final byte UPUP_ORDERS = 51;
    public static final byte ACCEPT_UPUP_ORDER = 52;
    public static final byte UPUP_ORDER_ACCEPTED = 53;
    public static final byte UPUP_TARIFF = 54;
    public static final byte UPUP_ORDER_DELETE = 55;
    public static final byte RBT_ORDERS = 56;
    public static final byte ACCEPT_RBT_ORDER = 57;
    public static final byte RBT_ORDER_ACCEPTED = 58;
    public static final byte RBT_TARIFF = 59;
    public static final byte RBT_ORDER_DELETE = 60;
    public static final byte TRANSFER = 61;
    public static final byte BANK_CARD_PAYMENT_STATE = 62;

    /**
     * Packet code for openning modal notification with QR codes.
     */
    public static final byte SHOW_QR_CODES = 63;

    /**
     * Packet code for simple notification
     */
    public static final byte SHOW_NOTIFICATION = 64;

    /**
     * Packet code for multi taxi orders
     */
    public static final byte MULTI_TAXI_ORDERS = 65;

    /**
     * Driver accepts multi taxi order
     */
    public static final byte ACCEPT_MULTI_TAXI_ORDER = 66;
    public static final byte MULTI_TAXI_ORDER_ACCEPTED = 67;
    public static final byte MULTI_TAXI_ORDER_DELETE = 68;
    public static final byte MULTI_TAXI_TARIFF = 69;

    public static final byte ADD_TARIFF = 70;

    /**
     * Load specified audio file
     */
    public static final byte LOAD_AUDIO_FILE = 71;


    /**
     * Play specified audio files
     */
    public static final byte PLAY_AUDIO_FILES = 72;
    /**
     * Show client information
     */
    public static final byte CLIENT_INFO_PACKET = 73;

    public static final byte CALL_TO_DISPATCHER_PACKET = 74;

    public static final byte EDIT_ORDER_EXTRAS_PACKET = 75;
    public static final byte GET_AVAILABLE_EXTRAS_PACKET = 76;
    public static final byte LOAD_AUTO_INFORM_FILES = 77;
    public static final byte DRIVER_BALANCE_UPDATED = 78;
    /**
     * A change of the driver's rating (RatingData).
     */
    public static final byte RATING_PACKET_CODE = 79;
    /**
     * A text message from the driver to the dispatcher.
     */
    public static final byte MESSAGE_TO_DISPATCHER_PACKET_CODE = 80;
    /**
     * 127 is Byte.MAX_VALUE, the highest code a signed byte can hold; no constant here uses the
     * values 81 to 126.
     */
    public static final byte ACK_PACKET_CODE = 127;

}

package com.cynorio.socket.data;

import org.msgpack.annotation.Message;

/**
 * Body of the balance-updated packet; it carries no slots (an empty array).
 */
@Message
public class BanData {
}

package com.cynorio.socket.data;

import org.msgpack.annotation.Message;

/**
 * A rating change: the change and the rating after it.
 */
@Message
public class RatingData {

    public int rating;
    public int value;
}

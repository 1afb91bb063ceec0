package com.cynorio.socket.data;

import org.msgpack.annotation.Message;
import org.msgpack.annotation.Optional;

import java.util.List;

/**
 * A dispatcher's message; with answers it is a question the driver answers.
 */
@Message
public class BroadcastData {

    public int id;
    public String text;
    @Optional
    public List<AnswerData> answers;

    @Message
    public static class AnswerData {
        public int answerId;
        public String text;
    }
}

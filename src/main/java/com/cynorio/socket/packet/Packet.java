package com.cynorio.socket.packet;

import org.msgpack.MessagePack;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * A packet sent to the server: its one-byte code and a MessagePack body, the array of the fields
 * given to the constructor (data classes inside it are written as their own arrays).
 */
public abstract class Packet {

    static {
        // Reflection templates, as msgpack uses on Android; its Javassist code generation is not
        // needed on the JVM hosts either.
        System.setProperty("msgpack.dynamic-codegen.enabled", "false");
    }

    /**
     * The one codec shared by the packets, the handlers and the dispatcher stand-in.
     */
    public static final MessagePack MSGPACK = new MessagePack();

    private final byte code;

    private final List<Object> fields;

    protected Packet(byte code, Object... fields) {
        this.code = code;
        this.fields = Arrays.asList(fields);
    }

    public byte getCode() {
        return code;
    }

    public byte[] getBody() throws IOException {
        return MSGPACK.write(fields);
    }
}

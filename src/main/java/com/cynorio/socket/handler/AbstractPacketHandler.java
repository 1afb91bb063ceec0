package com.cynorio.socket.handler;

import android.os.Handler;
import android.os.Looper;

import com.cynorio.App;
import com.cynorio.socket.packet.Packet;

import java.io.IOException;

/**
 * Handles the packets of one code: decodes the MessagePack body into T and passes it to
 * handle(T), on the client's reader thread.
 */
public abstract class AbstractPacketHandler<T> {

    protected final App app;

    private final Class<T> dataClass;

    public AbstractPacketHandler(App app, Class<T> dataClass) {
        this.app = app;
        this.dataClass = dataClass;
    }

    public abstract void handle(T data);

    public void process(byte[] body) throws IOException {
        handle(Packet.MSGPACK.read(body, dataClass));
    }

    protected void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    protected String getString(int resId) {
        return app.getString(resId);
    }
}

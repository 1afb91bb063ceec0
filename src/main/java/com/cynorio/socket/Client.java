/*
 * Keeps one TCP socket to the host and port named in string resources, plus the handlers
 * registered by packet code. Connecting, writing and closing are serialized on the daemon writer
 * executor, so a send queued after connect runs against the socket that connect opened. Each
 * socket's reader thread owns its input stream and calls handlers directly, so handlers run off
 * the main thread. The socket field is the shared state: null means disconnected, and a reader
 * reports a lost connection only while its socket is still the current one.
 */
package com.cynorio.socket;

import android.util.Log;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.driver.DriverEvents;
import com.cynorio.socket.handler.AbstractPacketHandler;
import com.cynorio.socket.packet.Packet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;

/**
 * The driver's connection to the dispatcher server. Frame: one code byte, a 4-byte big-endian
 * body length, the MessagePack body. Connecting, sending and disconnecting run in order on one
 * writer thread; a reader thread hands each frame to the handler registered for its code. A
 * connection that fails, drops or is closed by the server posts DriverEvents.ConnectionClosed.
 */
public class Client {

    private static final String TAG = "Client";

    private final App app;

    /**
     * The reader thread looks codes up while registerHandler may be called from other threads, so
     * a concurrent map is used.
     */
    private final Map<Byte, AbstractPacketHandler<?>> handlers = new ConcurrentHashMap<>();

    private final ExecutorService writer = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "socket-writer");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * volatile because isConnected can be called from any thread and each reader compares it with
     * its own socket; out is touched only on the writer thread.
     */
    private volatile Socket socket;

    private DataOutputStream out;

    public Client(App app) {
        this.app = app;
    }

    public void registerHandler(byte code, AbstractPacketHandler<?> handler) {
        handlers.put(code, handler);
    }

    public boolean isConnected() {
        Socket current = socket;
        return current != null && !current.isClosed();
    }

    public void connect() {
        writer.execute(() -> {
            // A connect queued while already connected does nothing, so repeated service starts do
            // not open a second socket.
            if (isConnected()) {
                return;
            }
            try {
                Socket opened = new Socket(app.getString(R.string.socket_host),
                        Integer.parseInt(app.getString(R.string.socket_port)));
                out = new DataOutputStream(new BufferedOutputStream(opened.getOutputStream()));
                socket = opened;
                // Each connection gets its own reader bound to that socket, so a reader left from
                // an earlier socket can be told apart from the current one.
                Thread reader = new Thread(() -> read(opened), "socket-reader");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                Log.w(TAG, "connect failed", e);
                EventBus.getDefault().post(new DriverEvents.ConnectionClosed());
            }
        });
    }

    public void send(Packet packet) {
        writer.execute(() -> {
            Socket current = socket;
            // Packets sent while disconnected are dropped, not kept for the next connection.
            if (current == null) {
                Log.w(TAG, "not connected, packet " + packet.getCode() + " dropped");
                return;
            }
            try {
                byte[] body = packet.getBody();
                out.writeByte(packet.getCode());
                out.writeInt(body.length);
                out.write(body);
                out.flush();
            } catch (IOException e) {
                Log.w(TAG, "send failed", e);
                // Closing the socket makes the reader's blocking read fail; socket is still set at
                // that point, so the reader then posts ConnectionClosed.
                close(current);
            }
        });
    }

    /**
     * Closes the connection after the packets already sent; no ConnectionClosed is posted for it.
     */
    public void disconnect() {
        writer.execute(() -> {
            Socket current = socket;
            // Clearing socket before closing makes the reader's check below fail, which is why a
            // disconnect posts no ConnectionClosed.
            socket = null;
            close(current);
        });
    }

    private void read(Socket opened) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(opened.getInputStream()));
            while (true) {
                byte code = in.readByte();
                byte[] body = new byte[in.readInt()];
                // readFully blocks until the whole body has arrived, so a frame split over several
                // TCP reads is still handled as one.
                in.readFully(body);
                AbstractPacketHandler<?> handler = handlers.get(code);
                if (handler == null) {
                    Log.w(TAG, "no handler for packet " + code);
                    // The body was already read, so skipping an unknown code leaves the stream
                    // positioned at the next frame.
                    continue;
                }
                try {
                    handler.process(body);
                } catch (Exception e) {
                    // A failing handler is logged and reading goes on, so one bad packet does not
                    // drop the connection.
                    Log.e(TAG, "packet " + code + " failed", e);
                }
            }
        } catch (IOException e) {
            close(opened);
            // Only the current socket's reader reports a drop; after a disconnect or a newer
            // connect, a stale reader ends silently.
            if (socket == opened) {
                socket = null;
                EventBus.getDefault().post(new DriverEvents.ConnectionClosed());
            }
        }
    }

    private static void close(Socket closing) {
        try {
            if (closing != null) {
                closing.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "close failed", e);
        }
    }
}

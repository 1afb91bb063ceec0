// Stand-in for the taxi company's dispatcher server (not available here): its core and its TCP
// packet side; DispatcherHttp serves the HTTP side. Its data is /dispatcher.json on the class path,
// loaded afresh on each start and changed in memory only.
package com.cynorio.dispatcher;

import com.cynorio.socket.data.BanData;
import com.cynorio.socket.data.BroadcastData;
import com.cynorio.socket.data.ConfigData;
import com.cynorio.socket.data.CurrentOrderData;
import com.cynorio.socket.data.DeleteOrderData;
import com.cynorio.socket.data.ParkingsQueuesData;
import com.cynorio.socket.data.RatingData;
import com.cynorio.socket.data.RbtOrderData;
import com.cynorio.socket.data.ReservedOrderData;
import com.cynorio.socket.data.SessionOpenedData;
import com.cynorio.socket.data.TariffZoneData;
import com.cynorio.socket.data.UpUpOrderData;
import com.cynorio.socket.packet.Packet;
import com.cynorio.socket.packet.PacketCode;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.msgpack.type.ArrayValue;
import org.msgpack.type.Value;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Checks logins; after SESSION_OPENED sends the config, the parking queues, the free orders (and
 * the driver's own current one) and the broadcasts; answers accept, cancel, order done and
 * parking packets; keeps the drivers' balance and rating. Every packet received is logged.
 */
public class Dispatcher {

    public final JsonObject data;

    public final List<String> logLines = Collections.synchronizedList(new ArrayList<>());

    private final Gson gson = new Gson();

    private final ServerSocket server = new ServerSocket();

    private final List<Session> sessions = new CopyOnWriteArrayList<>();

    private DispatcherHttp http;

    private final Thread acceptThread = new Thread(this::acceptLoop, "dispatcher-tcp");

    private Dispatcher(int socketPort) throws IOException {
        try (Reader reader = new InputStreamReader(Dispatcher.class.getResourceAsStream("/dispatcher.json"),
                StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), socketPort));
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public static Dispatcher start(int httpPort, int socketPort) throws IOException {
        Dispatcher dispatcher = new Dispatcher(socketPort);
        try {
            dispatcher.http = new DispatcherHttp(dispatcher, httpPort);
        } catch (Exception e) {
            dispatcher.stop();
            throw e;
        }
        return dispatcher;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080, args.length > 1 ? Integer.parseInt(args[1]) : 18090);
        Thread.currentThread().join();
    }

    public void stop() {
        close(server);
        for (Session session : sessions) {
            close(session.socket);
        }
        if (http != null) {
            http.stop();
        }
        // The port is free only once the accept call has returned.
        try {
            acceptThread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void log(String line) {
        System.out.println(line);
        logLines.add(line);
    }

    /**
     * Registers a driver with the next free call sign, a zero balance and rating.
     */
    public synchronized int addDriver(String password) {
        int callSign = 100;
        for (JsonElement driver : data.getAsJsonArray("drivers")) {
            callSign = Math.max(callSign, driver.getAsJsonObject().get("callSign").getAsInt());
        }
        JsonObject driver = new JsonObject();
        driver.addProperty("callSign", ++callSign);
        driver.addProperty("password", password);
        driver.addProperty("balance", 0);
        driver.addProperty("rating", 0);
        data.getAsJsonArray("drivers").add(driver);
        log("driver " + callSign + " added");
        return callSign;
    }

    public synchronized boolean checkLogin(String login, String password) {
        JsonObject driver = driver(login);
        return driver != null && driver.get("password").getAsString().equals(password);
    }

    JsonObject driver(String login) {
        for (JsonElement driver : data.getAsJsonArray("drivers")) {
            if (driver.getAsJsonObject().get("callSign").getAsString().equals(login)) {
                return driver.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject find(String key, String idName, int id) {
        for (JsonElement item : data.getAsJsonArray(key)) {
            if (item.getAsJsonObject().get(idName).getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private void acceptLoop() {
        try {
            while (true) {
                Session session = new Session(server.accept());
                sessions.add(session);
                new Thread(session::run, "dispatcher-session").start();
            }
        } catch (IOException e) {
            log("tcp server stopped");
        }
    }

    private static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static int number(Value value) {
        return value.asIntegerValue().getInt();
    }

    private static double decimal(Value value) {
        return value.isFloatValue() ? value.asFloatValue().getDouble() : value.asIntegerValue().getLong();
    }

    /**
     * One driver's connection; driver is the call sign once logged in, else 0.
     */
    private class Session {

        final Socket socket;

        final DataOutputStream out;

        int driver;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        void run() {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
                while (true) {
                    byte code = in.readByte();
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    ArrayValue fields = Packet.MSGPACK.read(body).asArrayValue();
                    log("packet " + code + " from " + (driver == 0 ? "?" : driver) + ": " + fields);
                    synchronized (Dispatcher.this) {
                        handle(code, fields);
                    }
                }
            } catch (IOException | RuntimeException e) {
                log("session of " + (driver == 0 ? "?" : driver) + " closed: " + e);
                sessions.remove(this);
                close(socket);
            }
        }

        void handle(byte code, ArrayValue fields) {
            if (code == PacketCode.AUTH_PACKET_CODE) {
                auth(fields.get(0).isNilValue() ? null : fields.get(0).asRawValue().getString(),
                        fields.get(1).isNilValue() ? null : fields.get(1).asRawValue().getString());
                return;
            }
            if (driver == 0) {
                return;
            }
            switch (code) {
                case PacketCode.ACCEPT_ORDER_PACKET_CODE:
                case PacketCode.ACCEPT_UPUP_ORDER:
                case PacketCode.ACCEPT_RBT_ORDER:
                case PacketCode.ACCEPT_MULTI_TAXI_ORDER:
                case PacketCode.EXCHANGE_ORDER_ACCEPT:
                    accept(number(fields.get(0)));
                    break;
                case PacketCode.CANCEL_ORDER_PACKET_CODE:
                    cancel(number(fields.get(0)));
                    break;
                case PacketCode.ORDER_DONE_PACKET_CODE:
                    done(number(fields.get(0)), decimal(fields.get(2)));
                    break;
                case PacketCode.TAKE_PARKING_PACKET_CODE:
                    parking(number(fields.get(0)));
                    break;
                case PacketCode.CLOSE_SESSION_PACKET_CODE:
                    close(socket);
                    break;
                default:
                    // answers and messages to the dispatcher are only logged
            }
        }

        void auth(String login, String password) {
            if (!checkLogin(login, password)) {
                log("login refused: " + login);
                close(socket);
                return;
            }
            driver = Integer.parseInt(login);
            SessionOpenedData opened = new SessionOpenedData();
            opened.driverId = driver;
            send(PacketCode.SESSION_OPENED_PACKET_CODE, opened);
            send(PacketCode.CONFIG_PACKET_CODE, gson.fromJson(data.get("config"), ConfigData.class));
            send(PacketCode.PARCKINGS_QUEUES_PACKET_CODE, parkings());
            for (JsonElement item : data.getAsJsonArray("orders")) {
                JsonObject order = item.getAsJsonObject();
                int owner = order.has("driver") ? order.get("driver").getAsInt() : 0;
                if (owner == 0 || owner == driver) {
                    sendOrder(order);
                }
                if (owner == driver) {
                    sendCurrent(order);
                }
            }
            for (JsonElement item : data.getAsJsonArray("broadcasts")) {
                send(PacketCode.BROADCAST_PACKET_CODE, gson.fromJson(item, BroadcastData.class));
            }
        }

        /**
         * The order goes to the first driver who accepts it while he has no other order; the
         * others see it deleted.
         */
        void accept(int orderId) {
            JsonObject order = find("orders", "orderId", orderId);
            if (order == null || order.has("driver") || current() != null) {
                log("order " + orderId + " refused to " + driver);
                send(PacketCode.DELETE_ORDER_PACKET_CODE, deleted(orderId));
                return;
            }
            order.addProperty("driver", driver);
            log("order " + orderId + " accepted by " + driver);
            sendCurrent(order);
            for (Session session : sessions) {
                if (session != this && session.driver != 0) {
                    session.send(PacketCode.DELETE_ORDER_PACKET_CODE, deleted(orderId));
                }
            }
        }

        /**
         * The driver gives his order back; it is offered to the other drivers again.
         */
        void cancel(int orderId) {
            JsonObject order = current();
            if (order == null || order.get("orderId").getAsInt() != orderId) {
                return;
            }
            order.remove("driver");
            log("order " + orderId + " cancelled by " + driver);
            send(PacketCode.DELETE_ORDER_PACKET_CODE, deleted(orderId));
            for (Session session : sessions) {
                if (session != this && session.driver != 0) {
                    session.sendOrder(order);
                }
            }
        }

        /**
         * Removes the order, raises the driver's rating by config.orderDoneRating and takes
         * config.commissionPercent of the price from his balance.
         */
        void done(int orderId, double price) {
            JsonObject order = current();
            if (order == null || order.get("orderId").getAsInt() != orderId) {
                return;
            }
            data.getAsJsonArray("orders").remove(order);
            JsonObject config = data.getAsJsonObject("config");
            JsonObject account = driver(String.valueOf(driver));
            RatingData rating = new RatingData();
            rating.rating = config.get("orderDoneRating").getAsInt();
            rating.value = account.get("rating").getAsInt() + rating.rating;
            double balance = account.get("balance").getAsDouble()
                    - price * config.get("commissionPercent").getAsDouble() / 100;
            account.addProperty("rating", rating.value);
            account.addProperty("balance", balance);
            log("order " + orderId + " done by " + driver + ": price " + price + ", balance " + balance
                    + ", rating " + rating.value);
            send(PacketCode.DELETE_ORDER_PACKET_CODE, deleted(orderId));
            send(PacketCode.RATING_PACKET_CODE, rating);
            send(PacketCode.DRIVER_BALANCE_UPDATED, new BanData());
        }

        /**
         * Takes a place (a positive id; at most config.maxAllowedParks parkings at once) or
         * leaves it (a negative id); every logged-in driver gets the new queues.
         */
        void parking(int parkingId) {
            JsonObject parking = find("parkings", "parkingId", Math.abs(parkingId));
            if (parking == null) {
                return;
            }
            JsonArray queue = parking.getAsJsonArray("drivers");
            JsonPrimitive me = new JsonPrimitive(driver);
            int parked = 0;
            for (JsonElement item : data.getAsJsonArray("parkings")) {
                parked += item.getAsJsonObject().getAsJsonArray("drivers").contains(me) ? 1 : 0;
            }
            if (parkingId < 0) {
                queue.remove(me);
            } else if (!queue.contains(me) && parked < data.getAsJsonObject("config").get("maxAllowedParks").getAsInt()) {
                queue.add(me);
            }
            ParkingsQueuesData queues = parkings();
            for (Session session : sessions) {
                if (session.driver != 0) {
                    session.send(PacketCode.PARCKINGS_QUEUES_PACKET_CODE, queues);
                }
            }
        }

        JsonObject current() {
            for (JsonElement item : data.getAsJsonArray("orders")) {
                JsonObject order = item.getAsJsonObject();
                if (order.has("driver") && order.get("driver").getAsInt() == driver) {
                    return order;
                }
            }
            return null;
        }

        ParkingsQueuesData parkings() {
            JsonObject queues = new JsonObject();
            queues.add("parkings", data.get("parkings"));
            return gson.fromJson(queues, ParkingsQueuesData.class);
        }

        DeleteOrderData deleted(int orderId) {
            DeleteOrderData deleted = new DeleteOrderData();
            deleted.orderId = orderId;
            return deleted;
        }

        void sendOrder(JsonObject order) {
            switch (order.get("source").getAsString()) {
                case "UPUP":
                    send(PacketCode.UPUP_ORDERS, gson.fromJson(order, UpUpOrderData.class));
                    break;
                case "RBT":
                    send(PacketCode.RBT_ORDERS, gson.fromJson(order, RbtOrderData.class));
                    break;
                default:
                    send(PacketCode.RESERVED_ORDERS_PACKET_CODE, gson.fromJson(order, ReservedOrderData.class));
            }
        }

        void sendCurrent(JsonObject order) {
            CurrentOrderData current = new CurrentOrderData();
            current.orderId = order.get("orderId").getAsInt();
            current.tariffId = order.get("tariffId").getAsInt();
            send(PacketCode.CURRENT_ORDER_PACKET_CODE, current);
            send(PacketCode.TARIFF_ZONE_PACKET_CODE, gson.fromJson(data.get("tariffZone"), TariffZoneData.class));
        }

        void send(byte code, Object body) {
            try {
                byte[] bytes = Packet.MSGPACK.write(body);
                synchronized (out) {
                    out.writeByte(code);
                    out.writeInt(bytes.length);
                    out.write(bytes);
                    out.flush();
                }
            } catch (IOException e) {
                close(socket);
            }
        }
    }
}

// Stand-in for the dispatcher's HTTP list endpoints (finance, ratings, archive, photo control) of the
// real taxi service, which is not available here.
package com.cynorio.dispatcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The main screen's lists, each behind the driver's login and password (GET query or POST form):
 * driver/finance and driver/ratings (the driver's entries, newest first; a change of his balance or
 * rating since the last look, e.g. an order's commission, is added first), driver/driver_ratings
 * (every driver by rating, best first), driver/archive, driver/photo_tasks; POST driver/photo (id,
 * image = base64 JPEG) keeps a photo, which the task then names as sentByDriverImageUrl. images/NAME
 * serves the placeholder pictures, uploads/LOGIN/ID the photos. Data: the keys finance, ratings,
 * archive (lists by call sign) and photoTasks of dispatcher.json.
 */
public final class DispatcherLists {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Dispatcher dispatcher;
    private final JsonObject data;
    /** Photos sent by drivers, by "login/taskId". */
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    /** The balance or rating last put in a driver's history, by "finance/login" or "ratings/login". */
    private final Map<String, Double> seen = new HashMap<>();

    private interface Handler {
        Object handle(HttpExchange ex, Map<String, String> params);
    }

    private DispatcherLists(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
        data = dispatcher.data;
        for (JsonElement driver : data.getAsJsonArray("drivers")) {
            String login = driver.getAsJsonObject().get("callSign").getAsString();
            seen.put("finance/" + login, driver.getAsJsonObject().get("balance").getAsDouble());
            seen.put("ratings/" + login, driver.getAsJsonObject().get("rating").getAsDouble());
        }
    }

    public static void register(HttpServer server, Dispatcher dispatcher) {
        final DispatcherLists lists = new DispatcherLists(dispatcher);
        lists.endpoint(server, "/driver/finance", (ex, p) -> lists.history("finance", p.get("login")));
        lists.endpoint(server, "/driver/ratings", (ex, p) -> lists.history("ratings", p.get("login")));
        lists.endpoint(server, "/driver/driver_ratings", (ex, p) -> lists.driverRatings());
        lists.endpoint(server, "/driver/archive", (ex, p) -> lists.byLogin("archive", p.get("login")));
        lists.endpoint(server, "/driver/photo_tasks", (ex, p) -> lists.photoTasks(ex, p.get("login")));
        lists.endpoint(server, "/driver/photo", (ex, p) -> lists.upload(ex, p));
        server.createContext("/images/", ex -> {
            InputStream in = DispatcherLists.class.getResourceAsStream(ex.getRequestURI().getPath());
            send(ex, in == null ? 404 : 200, "image/png", in == null ? new byte[0] : DispatcherHttp.readAll(in));
        });
        server.createContext("/uploads/", ex -> {
            byte[] photo = lists.photos.get(ex.getRequestURI().getPath().substring("/uploads/".length()));
            send(ex, photo == null ? 404 : 200, "image/jpeg", photo == null ? new byte[0] : photo);
        });
    }

    /** Answers with the handler's JSON when the login and password match a driver, else 403. */
    private void endpoint(HttpServer server, String path, final Handler handler) {
        server.createContext(path, ex -> {
            Map<String, String> params = DispatcherHttp.params(ex);
            dispatcher.log("http " + path + " from " + params.get("login"));
            if (!dispatcher.checkLogin(params.get("login"), params.get("password"))) {
                send(ex, 403, "text/plain", new byte[0]);
                return;
            }
            Object answer;
            synchronized (dispatcher) {
                answer = handler.handle(ex, params);
            }
            send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    private JsonArray byLogin(String key, String login) {
        JsonObject all = data.getAsJsonObject(key);
        if (!all.has(login)) {
            all.add(login, new JsonArray());
        }
        return all.getAsJsonArray(login);
    }

    private JsonArray history(String key, String login) {
        JsonArray list = byLogin(key, login);
        boolean finance = key.equals("finance");
        double value = dispatcher.driver(login).get(finance ? "balance" : "rating").getAsDouble();
        Double last = seen.put(key + "/" + login, value);
        double change = value - (last == null ? 0 : last);
        if (change != 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date now = new Date();
            JsonObject entry = new JsonObject();
            if (finance) {
                entry.addProperty("operationDate", format.format(now));
                entry.addProperty("sum", change);
                entry.addProperty("balance", value);
                entry.addProperty("comment", "Order commission");
            } else {
                entry.addProperty("rule", "Order done");
                entry.addProperty("chargeDate", format.format(now));
                entry.addProperty("value", (int) change);
                entry.addProperty("expireDate", format.format(new Date(now.getTime() + 30 * DAY_MS)));
            }
            list.asList().add(0, entry);
        }
        return list;
    }

    private JsonArray driverRatings() {
        List<JsonObject> drivers = new ArrayList<>();
        for (JsonElement driver : data.getAsJsonArray("drivers")) {
            drivers.add(driver.getAsJsonObject());
        }
        drivers.sort((a, b) -> b.get("rating").getAsInt() - a.get("rating").getAsInt());
        JsonArray result = new JsonArray();
        for (JsonObject driver : drivers) {
            JsonObject row = new JsonObject();
            row.addProperty("callSign", driver.get("callSign").getAsString());
            row.addProperty("rating", driver.get("rating").getAsInt());
            result.add(row);
        }
        return result;
    }

    /** The tasks with absolute picture URLs on the host the app called. */
    private JsonArray photoTasks(HttpExchange ex, String login) {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("photoTasks")) {
            JsonObject task = element.getAsJsonObject();
            String id = task.get("id").getAsString();
            JsonObject row = new JsonObject();
            row.addProperty("id", task.get("id").getAsInt());
            row.addProperty("imageUrl", base + "images/" + task.get("image").getAsString());
            if (photos.containsKey(login + "/" + id)) {
                row.addProperty("sentByDriverImageUrl", base + "uploads/" + login + "/" + id);
            }
            result.add(row);
        }
        return result;
    }

    /** Keeps the photo and answers with its task. */
    private JsonElement upload(HttpExchange ex, Map<String, String> params) {
        String login = params.get("login");
        byte[] image = Base64.getMimeDecoder().decode(params.getOrDefault("image", ""));
        photos.put(login + "/" + params.get("id"), image);
        dispatcher.log("photo " + params.get("id") + " from " + login + ": " + image.length + " bytes");
        for (JsonElement task : photoTasks(ex, login)) {
            if (task.getAsJsonObject().get("id").getAsString().equals(params.get("id"))) {
                return task;
            }
        }
        return new JsonObject();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

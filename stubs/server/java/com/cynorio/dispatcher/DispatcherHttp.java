// Stand-in for the HTTP side of the taxi service's dispatcher (not available here): driver
// registration and the route length to a client, on 127.0.0.1 with the JDK's HttpServer.
package com.cynorio.dispatcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Registration: GET registration/settings; POST registration/code (phone, companyId: issues a uuid,
 * logs the SMS code it would send), registration/validate (uuid, code), registration/name (uuid,
 * name), registration/referrer (uuid, companyId, phone); GET registration/groups (companyId); POST
 * registration/complete (uuid, companyId, driverRateId, driverGroupId: a new call sign and numeric
 * password through {@link Dispatcher#addDriver}). GET route (fromLat, fromLng, toLat, toLng): the
 * great-circle length in km and a time at 30 km/h. Answer codes: 0 accepted, 1 wrong or empty value,
 * 2 unknown registration (validate answers null for it). Data: the keys companies, phoneMask,
 * driverGroups, driverRate (by company id) and referrers (phone to driver id) of dispatcher.json.
 */
public class DispatcherHttp {

    /** A registration in progress, by the uuid issued with its code. */
    private static class Registration {
        String phone;
        int companyId;
        String code;
        boolean validated;
        String name;
    }

    private final Dispatcher dispatcher;
    private final JsonObject data;
    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, Registration> registrations = new ConcurrentHashMap<>();
    /** Phones of known drivers (the data's referrers and the drivers registered here) to their ids. */
    private final Map<String, Integer> driverPhones = new ConcurrentHashMap<>();

    public DispatcherHttp(Dispatcher dispatcher, int port) {
        this.dispatcher = dispatcher;
        data = dispatcher.data;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Map.Entry<String, JsonElement> referrer : data.getAsJsonObject("referrers").entrySet()) {
            driverPhones.put(referrer.getKey(), referrer.getValue().getAsInt());
        }
        endpoint("/registration/settings", this::settings);
        endpoint("/registration/code", this::sendCode);
        endpoint("/registration/validate", this::validate);
        endpoint("/registration/name", this::name);
        endpoint("/registration/referrer", this::referrer);
        endpoint("/registration/groups", this::groups);
        endpoint("/registration/complete", this::complete);
        endpoint("/route", this::route);
        DispatcherLists.register(server, dispatcher);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The phone mask and the companies, logos given as URLs on the host the app called. */
    private JsonElement settings(Map<String, String> params) {
        JsonArray companies = data.getAsJsonArray("companies").deepCopy();
        for (JsonElement company : companies) {
            JsonObject info = company.getAsJsonObject();
            info.addProperty("companyLogo", "http://" + params.get("host") + "/" + info.get("companyLogo").getAsString());
        }
        JsonObject answer = new JsonObject();
        answer.add("phoneMask", data.get("phoneMask"));
        answer.add("companyInfo", companies);
        return answer;
    }

    private JsonElement sendCode(Map<String, String> params) {
        // Every company that takes drivers has a rate for them.
        int companyId = Integer.parseInt(params.get("companyId"));
        if (params.getOrDefault("phone", "").isEmpty() || !data.getAsJsonObject("driverRate").has(String.valueOf(companyId))) {
            return null;
        }
        Registration registration = new Registration();
        registration.phone = params.get("phone");
        registration.companyId = companyId;
        registration.code = String.valueOf(1000 + random.nextInt(9000));
        String uuid = UUID.randomUUID().toString();
        registrations.put(uuid, registration);
        dispatcher.log("sms to " + registration.phone + ": code " + registration.code);
        JsonObject answer = new JsonObject();
        answer.addProperty("uuid", uuid);
        return answer;
    }

    private JsonElement validate(Map<String, String> params) {
        Registration registration = registrations.get(params.getOrDefault("uuid", ""));
        if (registration == null) {
            return null;
        }
        int code = registration.code.equals(params.get("code")) ? 0 : 1;
        if (code == 0) {
            registration.validated = true;
        }
        return answerCode(code, params);
    }

    private JsonElement name(Map<String, String> params) {
        Registration registration = registrations.get(params.getOrDefault("uuid", ""));
        String name = params.getOrDefault("name", "").trim();
        int code = registration == null || !registration.validated ? 2 : name.isEmpty() ? 1 : 0;
        if (code == 0) {
            registration.name = name;
        }
        return answerCode(code, params);
    }

    private static JsonElement answerCode(int code, Map<String, String> params) {
        JsonObject answer = new JsonObject();
        answer.addProperty("answerCode", code);
        answer.addProperty("uuid", params.get("uuid"));
        return answer;
    }

    /** Finds the driver whose phone ends with the digits given (at least 7 of them); else id 0. */
    private JsonElement referrer(Map<String, String> params) {
        String digits = params.getOrDefault("phone", "").replaceAll("\\D", "");
        int referrerId = 0;
        for (Map.Entry<String, Integer> driver : driverPhones.entrySet()) {
            if (digits.length() >= 7 && driver.getKey().replaceAll("\\D", "").endsWith(digits)) {
                referrerId = driver.getValue();
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("referrerId", referrerId);
        return answer;
    }

    private JsonElement groups(Map<String, String> params) {
        String companyId = params.get("companyId");
        JsonObject rates = data.getAsJsonObject("driverRate");
        JsonObject answer = new JsonObject();
        answer.add("driverGroups", groupsOf(Integer.parseInt(companyId)));
        answer.add("driverRate", rates.has(companyId) ? rates.get(companyId) : null);
        return answer;
    }

    private JsonArray groupsOf(int companyId) {
        JsonArray groups = new JsonArray();
        for (JsonElement group : data.getAsJsonArray("driverGroups")) {
            if (group.getAsJsonObject().get("companyId").getAsInt() == companyId) {
                groups.add(group);
            }
        }
        return groups;
    }

    private JsonElement complete(Map<String, String> params) {
        Registration registration = registrations.get(params.getOrDefault("uuid", ""));
        if (registration == null || registration.name == null) {
            return null;
        }
        int password = 100000 + random.nextInt(900000);
        int callSign = dispatcher.addDriver(String.valueOf(password));
        registrations.remove(params.get("uuid"));
        driverPhones.put(registration.phone, callSign);
        dispatcher.log("registered driver " + callSign + ": " + registration.name + ", " + registration.phone
                + ", company " + registration.companyId + ", group " + params.get("driverGroupId"));
        JsonObject answer = new JsonObject();
        answer.addProperty("newCallSign", callSign);
        answer.addProperty("newCallSignPassword", password);
        return answer;
    }

    private JsonElement route(Map<String, String> params) {
        double lat1 = Math.toRadians(Double.parseDouble(params.get("fromLat")));
        double lat2 = Math.toRadians(Double.parseDouble(params.get("toLat")));
        double dLng = Math.toRadians(Double.parseDouble(params.get("toLng")) - Double.parseDouble(params.get("fromLng")));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        double km = 2 * 6371 * Math.asin(Math.sqrt(a));
        JsonObject road = new JsonObject();
        road.addProperty("mLength", km);
        road.addProperty("mDuration", km / 30 * 3600);
        return road;
    }

    /**
     * Answers the path with the JSON the function gives for the query and form parameters (plus
     * "host", the Host header); "null" for null, 400 when the parameters don't parse.
     */
    private void endpoint(String path, Function<Map<String, String>, JsonElement> function) {
        server.createContext(path, exchange -> {
            Map<String, String> params = params(exchange);
            dispatcher.log("http " + exchange.getRequestMethod() + " " + path + " " + params);
            params.put("host", exchange.getRequestHeaders().getFirst("Host"));
            int status = 200;
            String body;
            try {
                body = String.valueOf(function.apply(params));
            } catch (RuntimeException e) {
                status = 400;
                body = String.valueOf(e);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}

package com.cynorio.http.request;

import android.os.Handler;
import android.os.Looper;

import com.cynorio.App;
import com.cynorio.R;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GET request to the server {@code R.array.http_servers[index]} whose JSON answer is read with
 * Gson into T. A subclass names T directly in its extends clause, gives the path and adds its
 * parameters in its constructor. The listener hears the outcome on the main thread.
 */
public abstract class HttpRequest<T> implements Runnable {

    public interface OnResponseListener<T> {
        void onResponse(T response);

        void onException(Exception e);
    }

    private static final Gson GSON = new Gson();

    protected final App app;
    private final int index;
    private final boolean post;
    private final Map<String, String> params = new LinkedHashMap<>();
    private volatile OnResponseListener<T> listener;

    public HttpRequest(App app, int index) {
        this(app, index, false);
    }

    HttpRequest(App app, int index, boolean post) {
        this.app = app;
        this.index = index;
        this.post = post;
    }

    /** Path relative to the server's base URL, e.g. {@code "registration/code"}. */
    protected abstract String getPath();

    protected void addParam(String name, Object value) {
        params.put(name, String.valueOf(value));
    }

    /** Adds the driver's call sign and password from the preferences as {@code login} and {@code password}. */
    protected void addAuthParams() {
        addParam("login", app.getPreferences().getLogin());
        addParam("password", app.getPreferences().getPassword());
    }

    /** A null listener detaches: a response arriving later is dropped. */
    public void setOnResponseListener(OnResponseListener<T> listener) {
        this.listener = listener;
    }

    public void execute() {
        app.getRequestManager().execute(this);
    }

    /** The index of the next server, or -1 when none is left. */
    public int updateServerIndex(int index) {
        return index + 1 < servers().length ? index + 1 : -1;
    }

    /** The index of the next server, starting again from the first after the last. */
    public int endlessUpdateServerIndex(int index) {
        return (index + 1) % servers().length;
    }

    private String[] servers() {
        return app.getResources().getStringArray(R.array.http_servers);
    }

    @Override
    public void run() {
        T response = null;
        Exception error = null;
        try {
            response = load();
        } catch (Exception e) {
            error = e;
        }
        final T result = response;
        final Exception exception = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            OnResponseListener<T> current = listener;
            if (current != null && exception == null) {
                current.onResponse(result);
            } else if (current != null) {
                current.onException(exception);
            }
        });
    }

    /** Sends the request and reads the answer; an empty or {@code null} body gives null. */
    protected T load() throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        String url = servers()[index] + getPath() + (post || query.length() == 0 ? "" : "?" + query);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        try {
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.toString().getBytes("UTF-8"));
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                return GSON.fromJson(reader, type);
            }
        } finally {
            connection.disconnect();
        }
    }
}

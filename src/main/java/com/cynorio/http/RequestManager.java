package com.cynorio.http;

import com.cynorio.http.request.HttpRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs HTTP requests on background (daemon) threads; each request reports back on the main thread.
 */
public class RequestManager {

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "http-request");
        thread.setDaemon(true);
        return thread;
    });

    public void execute(HttpRequest<?> request) {
        executor.execute(request);
    }
}

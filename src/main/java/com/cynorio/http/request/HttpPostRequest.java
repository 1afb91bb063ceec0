package com.cynorio.http.request;

import com.cynorio.App;

/**
 * A request whose parameters go in a form-encoded POST body.
 */
public abstract class HttpPostRequest<T> extends HttpRequest<T> {

    public interface OnResponseListenerForPostRequest<T> extends HttpRequest.OnResponseListener<T> {
    }

    public HttpPostRequest(App app, int index) {
        super(app, index, true);
    }
}

/*
 * Fetches the finished orders by GET from driver/archive, with the stored login and password added
 * as query parameters, and reads the answer as an ArchiveOrder array.
 */
package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.json.ArchiveOrder;

/** The driver's finished orders, newest first. */
public class ArchiveOrdersRequest extends HttpRequest<ArchiveOrder[]> {

    public ArchiveOrdersRequest(App app, int index) {
        super(app, index);
        addAuthParams();
    }

    @Override
    protected String getPath() {
        return "driver/archive";
    }
}

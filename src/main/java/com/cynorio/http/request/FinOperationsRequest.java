/*
 * Fetches the account operations by GET from driver/finance, with the stored login and password
 * added, and reads the answer as a FinOperation array.
 */
package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.json.FinOperation;

/** The driver's account operations, newest first. */
public class FinOperationsRequest extends HttpRequest<FinOperation[]> {

    public FinOperationsRequest(App app, int index) {
        super(app, index);
        addAuthParams();
    }

    @Override
    protected String getPath() {
        return "driver/finance";
    }
}

/*
 * Sends its four values as a form-encoded POST body to registration/complete and reads the answer
 * as a NewCallSignResponse; it adds no login or password.
 */
package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.json.NewCallSignResponse;

/** Ends the registration; the answer holds the new call sign and password. */
public class RegistrationCompleteRequest extends HttpPostRequest<NewCallSignResponse> {

    public RegistrationCompleteRequest(App app, int index, String uuid, int companyId, int driverRateId, int driverGroupId) {
        super(app, index);
        // The parameters go into the body in the order they are added here.
        addParam("uuid", uuid);
        addParam("companyId", companyId);
        addParam("driverRateId", driverRateId);
        addParam("driverGroupId", driverGroupId);
    }

    @Override
    protected String getPath() {
        return "registration/complete";
    }
}

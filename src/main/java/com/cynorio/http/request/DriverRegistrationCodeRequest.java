package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.json.RegistrationUuid;

/** Asks the server to text a code to the phone; the answer holds the registration's uuid. */
public class DriverRegistrationCodeRequest extends HttpPostRequest<RegistrationUuid> {

    public DriverRegistrationCodeRequest(App app, String phone, int index, int companyId) {
        super(app, index);
        addParam("phone", phone);
        addParam("companyId", companyId);
    }

    @Override
    protected String getPath() {
        return "registration/code";
    }
}

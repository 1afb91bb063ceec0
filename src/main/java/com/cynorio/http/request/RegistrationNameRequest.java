package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.json.ValidatePhoneResponse;

/** Sends the driver's name for the registration {@code uuid}; answer code 0 means accepted. */
public class RegistrationNameRequest extends HttpPostRequest<ValidatePhoneResponse> {

    public RegistrationNameRequest(App app, int index, String uuid, String name) {
        super(app, index);
        addParam("uuid", uuid);
        addParam("name", name);
    }

    @Override
    protected String getPath() {
        return "registration/name";
    }
}

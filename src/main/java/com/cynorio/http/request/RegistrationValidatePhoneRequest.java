package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.json.ValidatePhoneResponse;

/** Checks the code texted for the registration {@code uuid}; answer code 0 means right. */
public class RegistrationValidatePhoneRequest extends HttpPostRequest<ValidatePhoneResponse> {

    public RegistrationValidatePhoneRequest(App app, int index, String uuid, String code) {
        super(app, index);
        addParam("uuid", uuid);
        addParam("code", code);
    }

    @Override
    protected String getPath() {
        return "registration/validate";
    }
}

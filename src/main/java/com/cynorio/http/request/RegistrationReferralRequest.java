package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.json.RegistrationReferrerResponse;

/** Looks up the referring driver by phone; a referrer id of 0 means no such driver. */
public class RegistrationReferralRequest extends HttpPostRequest<RegistrationReferrerResponse> {

    public RegistrationReferralRequest(App app, int index, String uuid, int companyId, String phone) {
        super(app, index);
        addParam("uuid", uuid);
        addParam("companyId", companyId);
        addParam("phone", phone);
    }

    @Override
    protected String getPath() {
        return "registration/referrer";
    }
}

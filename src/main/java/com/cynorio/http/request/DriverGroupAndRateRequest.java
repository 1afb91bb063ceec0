package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.json.DriverGroupResponse;

/** The company's driver groups and the rate new drivers get. */
public class DriverGroupAndRateRequest extends HttpRequest<DriverGroupResponse> {

    public DriverGroupAndRateRequest(App app, int index, int companyId) {
        super(app, index);
        addParam("companyId", companyId);
    }

    @Override
    protected String getPath() {
        return "registration/groups";
    }
}

package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.json.EmploymentSettings;

/** The employment settings: the phone mask and the companies one can join. */
public class EmploymentRequest extends HttpRequest<EmploymentSettings> {

    public EmploymentRequest(App app, int index) {
        super(app, index);
    }

    @Override
    protected String getPath() {
        return "registration/settings";
    }
}

/*
 * Fetches rating events by GET from driver/ratings, with the stored login and password added, and
 * reads the answer as a Rating array.
 */
package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.json.Rating;

/** The driver's rating events, newest first. */
public class RatingsRequest extends HttpRequest<Rating[]> {

    public RatingsRequest(App app, int index) {
        super(app, index);
        addAuthParams();
    }

    @Override
    protected String getPath() {
        return "driver/ratings";
    }
}

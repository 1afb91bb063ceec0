/*
 * Fetches the rating table by GET from driver/driver_ratings, with the stored login and password
 * added, and reads the answer as a DriverRating array.
 */
package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.json.DriverRating;

/** The drivers' rating, best first. */
public class DriverRatingsRequest extends HttpRequest<DriverRating[]> {

    public DriverRatingsRequest(App app, int index) {
        super(app, index);
        addAuthParams();
    }

    @Override
    protected String getPath() {
        return "driver/driver_ratings";
    }
}

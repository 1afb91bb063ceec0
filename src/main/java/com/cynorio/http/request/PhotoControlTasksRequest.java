/*
 * Fetches the photo tasks by GET from driver/photo_tasks, with the stored login and password
 * added, and reads the answer as a PhotoControlImage array.
 */
package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.json.PhotoControlImage;

/** The driver's photo control tasks. */
public class PhotoControlTasksRequest extends HttpRequest<PhotoControlImage[]> {

    public PhotoControlTasksRequest(App app, int index) {
        super(app, index);
        addAuthParams();
    }

    @Override
    protected String getPath() {
        return "driver/photo_tasks";
    }
}

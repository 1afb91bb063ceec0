package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.json.PhotoControlImage;

/** Sends the driver's photo for a photo control task; the answer is the task with the photo's URL. */
public class PhotoUploadRequest extends HttpPostRequest<PhotoControlImage> {

    public PhotoUploadRequest(App app, int index, int taskId, String base64Jpeg) {
        super(app, index);
        addAuthParams();
        addParam("id", taskId);
        addParam("image", base64Jpeg);
    }

    @Override
    protected String getPath() {
        return "driver/photo";
    }
}

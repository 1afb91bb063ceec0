package com.cynorio.json;

/**
 * A photo control task: its reference image and, once sent, the driver's photo.
 */
public class PhotoControlImage {

    public int id;
    public String imageUrl;
    public String sentByDriverImageUrl;
}

/*
 * Holds one image URL, which Gson fills from the image_url key.
 */
package tv.telnevia.lark.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One home-page banner.
 */
public class Carousel {
    @SerializedName("image_url")
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}

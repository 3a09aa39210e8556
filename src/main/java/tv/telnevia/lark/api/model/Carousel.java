package tv.telnevia.lark.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One home-page banner.
 */
public class Carousel {
    private int id;
    private String title;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("link_url")
    private String linkUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}

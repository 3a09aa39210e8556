/*
 * Gson model of a user's photo wall. album is null when the reply has no album field, so readers
 * must allow for that; ProfileHeaderAdapter swaps null for an empty list.
 */
package tv.telnevia.lark.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A user's photo wall: the avatar and the album photos in their saved order.
 */
public class UserAlbumBean {
    private Avatar avatar;
    private List<Album> album;

    public Avatar getAvatar() {
        return avatar;
    }

    /**
     * Returns the parsed list itself, so edits to its Album items are seen by every holder of the
     * list.
     */
    public List<Album> getAlbum() {
        return album;
    }

    public static class Avatar {
        @SerializedName("photo_url")
        private String photoUrl;

        public String getPhotoUrl() {
            return photoUrl;
        }
    }

    /**
     * One album photo. Its setters let the app change a photo without a reload; the profile header
     * adds one to likeCount and sets hasLike to 1 when the like button is tapped.
     */
    public static class Album {
        private int id;
        @SerializedName("photo_url")
        private String photoUrl;
        /**
         * 1 when the viewer has liked this photo.
         */
        @SerializedName("has_like")
        private int hasLike;
        @SerializedName("like_count")
        private int likeCount;
        /**
         * Likes the viewer gave this photo today.
         */
        @SerializedName("today_like_times")
        private int todayLikeTimes;

        public int getId() {
            return id;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        /**
         * Only exactly 1 counts as liked; 0 or any other value reads as false.
         */
        public boolean isHasLike() {
            return hasLike == 1;
        }

        public void setHasLike(int hasLike) {
            this.hasLike = hasLike;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }

        public int getTodayLikeTimes() {
            return todayLikeTimes;
        }

        public void setTodayLikeTimes(int todayLikeTimes) {
            this.todayLikeTimes = todayLikeTimes;
        }
    }
}

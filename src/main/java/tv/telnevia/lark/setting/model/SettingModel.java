/*
 * Settings payload mapped by Gson: SerializedName ties the snake_case JSON keys to the fields, and
 * the unannotated privacy field reads the key "privacy". Both classes are Serializable so the
 * nested Privacy object can travel with the model.
 */
package tv.telnevia.lark.setting.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SettingModel implements Serializable {
    @SerializedName("message_notice")
    private int messageNotice;
    private Privacy privacy;

    public Privacy getPrivacy() {
        return privacy;
    }

    public void setPrivacy(Privacy privacy) {
        this.privacy = privacy;
    }

    public static class Privacy implements Serializable {
        @SerializedName("hide_location")
        private int hideLocation;
        @SerializedName("non_recommend_friends")
        private int notRecommendFriends;

        public int getHideLocation() {
            return hideLocation;
        }

        public void setHideLocation(int hideLocation) {
            this.hideLocation = hideLocation;
        }

        public int getNotRecommendFriends() {
            return notRecommendFriends;
        }

        public void setNotRecommendFriends(int notRecommendFriends) {
            this.notRecommendFriends = notRecommendFriends;
        }
    }
}

/*
 * Gson model for one page of user search results. Rows come through ListData, and each gives the
 * user's uid, nick, photo and follow status.
 */
package tv.telnevia.lark.user.model;

import com.google.gson.annotations.SerializedName;

import tv.telnevia.lark.api.model.ListData;

/**
 * One page of users found by a keyword search.
 */
public class UserSearchBean extends ListData<UserSearchBean.User> {

    public static class User {
        private int uid;
        private String nick;
        @SerializedName("photo_url")
        private String photoUrl;
        @SerializedName("attention_status")
        private int attentionStatus;

        public int getUid() {
            return uid;
        }

        public String getNick() {
            return nick;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public int getAttentionStatus() {
            return attentionStatus;
        }

        /**
         * The only setter, so a result row's follow status can change in place after a follow
         * request without a new search.
         */
        public void setAttentionStatus(int attentionStatus) {
            this.attentionStatus = attentionStatus;
        }
    }
}

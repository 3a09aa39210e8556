/*
 * Gson model for one page of a follow list. The rows come through ListData, and totalCounts is
 * read from total_counts in the reply and counts the whole list, not only the rows on this page.
 */
package tv.telnevia.lark.user.model;

import com.google.gson.annotations.SerializedName;

import tv.telnevia.lark.api.model.ListData;

/**
 * One page of a follow list (mutual, following or fans), with the total number of users in it.
 */
public class FollowBean extends ListData<FollowBean.User> {
    @SerializedName("total_counts")
    private int totalCounts;

    public int getTotalCounts() {
        return totalCounts;
    }

    /**
     * One listed user. attentionStatus is its only field with a setter, so a row's relation can
     * change in place after a follow or unfollow answer; BaseUserFragment.rowOf first finds the
     * row by uid.
     */
    public static class User {
        private int uid;
        private String nick;
        private int sex;
        /**
         * Age arrives as a string and is kept as sent.
         */
        private String age;
        private String constellation;
        private String location;
        @SerializedName("photo_url")
        private String photoUrl;
        /**
         * As in SimpleUser: 0 none, 1 I follow them, 2 they follow me, 3 both.
         */
        @SerializedName("attention_status")
        private int attentionStatus;

        public int getUid() {
            return uid;
        }

        public String getNick() {
            return nick;
        }

        public int getSex() {
            return sex;
        }

        public String getAge() {
            return age;
        }

        public String getConstellation() {
            return constellation;
        }

        public String getLocation() {
            return location;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public int getAttentionStatus() {
            return attentionStatus;
        }

        public void setAttentionStatus(int attentionStatus) {
            this.attentionStatus = attentionStatus;
        }
    }
}

/*
 * Models a user as Gson parses it from JSON: scalar profile fields, a list of role ids, and nested
 * objects for mute entries, follow counts, game results and level. Keys in snake_case are bound
 * with @SerializedName, and fields without it bind to keys spelled like the field. Nothing is
 * computed here: every accessor reads or writes one field, and the nested static classes follow
 * the same pattern. A key missing from the JSON leaves its field at Java's default, so numbers
 * read 0, the flag reads false, and strings, lists and nested objects read null.
 */
package tv.telnevia.lark.user.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tv.telnevia.lark.api.model.UserLevel;

/**
 * The four RELATION_ values run from 0 to 3, and RELATION_BOTH (3) is numerically
 * RELATION_I_FOLLOW_SHE (1) plus RELATION_SHE_FOLLOW_I (2).
 */
public class SimpleUser {

    /**
     * 我关注他和他关注我的关系
     */
    // 他们没有关注
    public static final int RELATION_NONE = 0;
    // 我关注他，他未关注我
    public static final int RELATION_I_FOLLOW_SHE = 1;
    // 我未关注他，他关注我了
    public static final int RELATION_SHE_FOLLOW_I = 2;
    // 我和他互相关注了
    public static final int RELATION_BOTH = 3;

    private int uid;
    private String nick;
    private int sex;
    // 头像地址
    @SerializedName("photo_url")
    private String photoUrl;
    @SerializedName("cover_url")
    private String coverUrl;
    // 用户简介
    private String introduction;
    // 角色列表
    private List<Integer> roles;
    // 未读粉丝数
    @SerializedName("non_read_fans")
    private int nonReadFans;
    // 禁言信息
    private ForbiddenBean forbidden;
    // 用户状态
    private int status;
    // 用户是否使用默认头像
    @SerializedName("is_default_photo_url")
    public boolean isDefaultPhotoUrl;
    // 用户的游戏记录
    @SerializedName("game_record")
    private GameRecord gameRecord;
    // 获赞数
    @SerializedName("initial_like_num")
    public int initialLikeNum;
    /* 用户等级 */
    @SerializedName("user_level")
    private UserLevel userLevel;
    // 生日
    @SerializedName("birth_day")
    private String birthDay;
    // 地区
    private String location;
    // 关注信息
    private Attention attention;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through it change this user; it is
     * null when the JSON had no roles.
     */
    public List<Integer> getRoles() {
        return roles;
    }

    public void setRoles(List<Integer> roles) {
        this.roles = roles;
    }

    public ForbiddenBean getForbidden() {
        return forbidden;
    }

    public void setForbidden(ForbiddenBean forbidden) {
        this.forbidden = forbidden;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Reads the public field initialLikeNum, which other code can also assign directly; this
     * getter and the field always agree because they are the same storage.
     */
    public int getInitialLikeNum() {
        return initialLikeNum;
    }

    public void setInitialLikeNum(int initialLikeNum) {
        this.initialLikeNum = initialLikeNum;
    }

    /**
     * The public field and this method share the name isDefaultPhotoUrl, which Java allows. Gson
     * fills the field from is_default_photo_url, and the matching setter is named
     * setDefaultPhotoUrl.
     */
    public boolean isDefaultPhotoUrl() {
        return isDefaultPhotoUrl;
    }

    public void setDefaultPhotoUrl(boolean defaultPhotoUrl) {
        isDefaultPhotoUrl = defaultPhotoUrl;
    }

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(UserLevel userLevel) {
        this.userLevel = userLevel;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getNonReadFans() {
        return nonReadFans;
    }

    public void setNonReadFans(int nonReadFans) {
        this.nonReadFans = nonReadFans;
    }

    /**
     * Null when the response has no attention object; the counts inside default to 0 when their
     * own keys are missing.
     */
    public Attention getAttention() {
        return attention;
    }

    public void setAttention(Attention attention) {
        this.attention = attention;
    }

    /**
     * Null when the JSON has no game_record, and its rank and record can each be null on their
     * own.
     */
    public GameRecord getGameRecord() {
        return gameRecord;
    }

    public void setGameRecord(GameRecord gameRecord) {
        this.gameRecord = gameRecord;
    }

    /**
     * 关注列表（数量）
     */
    public static class Attention {
        // 关注数
        @SerializedName("concern_count")
        private int concernCount;
        // 主动
        @SerializedName("initiative_count")
        private int initiativeCount;
        // 被动
        @SerializedName("passive_count")
        private int passiveCount;

        public int getConcernCount() {
            return concernCount;
        }

        public void setConcernCount(int concernCount) {
            this.concernCount = concernCount;
        }

        public int getInitiativeCount() {
            return initiativeCount;
        }

        public void setInitiativeCount(int initiativeCount) {
            this.initiativeCount = initiativeCount;
        }

        public int getPassiveCount() {
            return passiveCount;
        }

        public void setPassiveCount(int passiveCount) {
            this.passiveCount = passiveCount;
        }
    }


    /**
     * 游戏数据
     */
    public static class GameRecord {
        /**
         * 排名
         */
        private Rank rank;


        /**
         * 其他
         */
        private List<Record> record;

        public Rank getRank() {
            return rank;
        }

        public void setRank(Rank rank) {
            this.rank = rank;
        }

        public List<Record> getRecord() {
            return record;
        }

        public void setRecord(List<Record> record) {
            this.record = record;
        }

        /**
         * Each entry binds the keys games, gets and success by field name. The fields are public
         * as well as having accessors, so either path can write them.
         */
        public static class Record{
            public int games;
            public int gets;
            public int success;

            public int getGames() {
                return games;
            }

            public void setGames(int games) {
                this.games = games;
            }

            public int getGets() {
                return gets;
            }

            public void setGets(int gets) {
                this.gets = gets;
            }

            public int getSuccess() {
                return success;
            }

            public void setSuccess(int success) {
                this.success = success;
            }

        }


        public static class Rank {
            @SerializedName("1")
            private int champion;
            @SerializedName("2")
            private int runnerUp;
            @SerializedName("3")
            private int thirdPlace;

            public int getChampion() {
                return champion;
            }

            public void setChampion(int champion) {
                this.champion = champion;
            }

            public int getRunnerUp() {
                return runnerUp;
            }

            public void setRunnerUp(int runnerUp) {
                this.runnerUp = runnerUp;
            }

            public int getThirdPlace() {
                return thirdPlace;
            }

            public void setThirdPlace(int thirdPlace) {
                this.thirdPlace = thirdPlace;
            }
        }
    }


    /**
     * 禁言列表
     */
    public static class ForbiddenBean {
        private String forb_1;

        private String forb_2;

        private String forb_3;

        private String forb_4;

        public String getForb_1() {
            return forb_1;
        }

        public void setForb_1(String forb_1) {
            this.forb_1 = forb_1;
        }

        public String getForb_2() {
            return forb_2;
        }

        public void setForb_2(String forb_2) {
            this.forb_2 = forb_2;
        }

        public String getForb_3() {
            return forb_3;
        }

        public void setForb_3(String forb_3) {
            this.forb_3 = forb_3;
        }

        public String getForb_4() {
            return forb_4;
        }

        public void setForb_4(String forb_4) {
            this.forb_4 = forb_4;
        }
    }
}

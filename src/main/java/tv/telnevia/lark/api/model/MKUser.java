package tv.telnevia.lark.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import tv.telnevia.lark.user.model.Attention;

/**
 * The signed-in user as the server sends it, stored by UserSession as JSON.
 */
public class MKUser {
    private int uid;
    private String token;
    private String nick;
    private int sex;
    @SerializedName("photo_url")
    private String photoUrl;
    @SerializedName("cover_url")
    private String coverUrl;
    private String introduction;
    @SerializedName("birth_day")
    private String birthDay;
    private String location;
    private String real_name;
    private Attention attention;
    private List<BindsBean> binds;

    public static MKUser fromJson(String json) {
        return new Gson().fromJson(json, MKUser.class);
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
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

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public Attention getAttention() {
        return attention;
    }

    public List<BindsBean> getBinds() {
        return binds;
    }

    public void setBinds(List<BindsBean> binds) {
        this.binds = binds;
    }

    /**
     * One bound account: id_source 0 phone, 1 WeChat, 2 QQ.
     */
    public static class BindsBean {
        private int id_source;
        private String id;

        public int getId_source() {
            return id_source;
        }

        public void setId_source(int id_source) {
            this.id_source = id_source;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}

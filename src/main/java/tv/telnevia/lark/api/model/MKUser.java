package tv.telnevia.lark.api.model;

import com.google.gson.Gson;

import java.util.List;

import tv.telnevia.lark.user.model.SimpleUser;

/**
 * The signed-in user as the server sends it, stored by UserSession as JSON: the profile of
 * SimpleUser plus the session token, the real name and the bound accounts.
 */
public class MKUser extends SimpleUser {
    private String token;
    private String real_name;
    private List<BindsBean> binds;

    public static MKUser fromJson(String json) {
        return new Gson().fromJson(json, MKUser.class);
    }

    public String getToken() {
        return token;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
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

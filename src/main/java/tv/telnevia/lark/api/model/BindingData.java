/*
 * Its three string fields start null and are filled only through the setters; no getters exist.
 */
package tv.telnevia.lark.api.model;

/**
 * Credentials of a third-party account that is being bound.
 */
public class BindingData {
    private String openid;
    private String access_token;
    private String expiration_in;

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setExpiration_in(String expiration_in) {
        this.expiration_in = expiration_in;
    }
}

package tv.telnevia.lark.im.data;

/**
 * The IM token from imToken: {"token":"..."}.
 */
public class RongToken {
    private String token;

    public String getToken() {
        return token;
    }
}

package tv.telnevia.lark.browser.model;

/**
 * The page's mkNavToUser data: a JSONObject run through Gson, so its values sit under
 * nameValuePairs (the JSONObject's own field).
 */
public class WebNavToUser {

    private NameValuePairs nameValuePairs;

    public NameValuePairs getNameValuePairs() {
        return nameValuePairs;
    }

    public static class NameValuePairs {
        private int uid;

        public int getUid() {
            return uid;
        }
    }
}

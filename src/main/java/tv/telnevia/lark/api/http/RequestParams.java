/*
 * Converts a parameter map into a JSON body or a query string and assembles the headers
 * HttpRequest sends: a JSON-encoded Extra, a Connection header and, when logged in, the session
 * token.
 */
package tv.telnevia.lark.api.http;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import tv.telnevia.lark.App;
import tv.telnevia.lark.api.model.Extra;
import tv.telnevia.lark.login.session.UserSession;

public class RequestParams {
    private static Gson gson = new Gson();

    /**
     * Only String, Number, Boolean, Character and List values are written; null values, maps and
     * other objects are dropped without error. Example: a=1, b=null gives a JSON object holding
     * only a.
     */
    public static String toJsonBody(Map<String, Object> params) {
        JsonObject obj = new JsonObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                obj.addProperty(entry.getKey(), (String) value);
            } else if (value instanceof Number) {
                obj.addProperty(entry.getKey(), (Number) value);
            } else if (value instanceof Boolean) {
                obj.addProperty(entry.getKey(), (Boolean) value);
            } else if (value instanceof Character) {
                obj.addProperty(entry.getKey(), (Character) value);
            } else if (value instanceof List) {
                obj.add(entry.getKey(), new Gson().toJsonTree(value));
            }

        }
        return obj.toString();
    }

    public static String toQueryString(Map<String, Object> params) {
        if (params.size() == 0) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        b.append("?");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value != null && !"".equals(value)) {
                b.append(key).append("=").append(String.valueOf(value))
                        .append("&");
            }
        }
        // Removes the last character. This is normally the trailing &, but if every value was null
        // or empty it is the lone ?, leaving an empty string. Example: phonenum=138 with
        // ticket=null gives ?phonenum=138.
        b.deleteCharAt(b.length() - 1);
        return b.toString();
    }


    public static Headers.Builder buildHeaders() {
        Extra extra = Extra.create(App.getContext());
        String extraVal = gson.toJsonTree(extra).toString();

        Headers.Builder building = new Headers.Builder();
        // OkHttp's add rejects header values with disallowed characters. On that failure
        // device_type becomes unknown and the header is rebuilt; if that add also throws, the
        // exception reaches the caller.
        try {
            building.add("extra", extraVal);
        } catch (Exception e) {
            e.printStackTrace();
            extra.setDevice_type("unknown");
            building.add("extra", gson.toJsonTree(extra).toString());
        }

        // Connection: close is added on API level 14 and later.
        if (Build.VERSION.SDK != null
                && Build.VERSION.SDK_INT > 13) {
            building.add("Connection", "close");
        }
        if (UserSession.isMkLoggedIn()) {
            building.add("token", UserSession.getToken());
        }

        return building;
    }
}

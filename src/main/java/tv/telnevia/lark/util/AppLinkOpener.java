package tv.telnevia.lark.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import tv.telnevia.lark.browser.BrowserActivity;
import tv.telnevia.lark.login.session.UserSession;

/**
 * Opens a link from the server config (SettingBean.AboutBean.androidKey): a web page in the app's
 * browser, which serves only a signed-in user; anything else in the app that handles it.
 */
public class AppLinkOpener {

    public static void open(Context context, String androidKey) {
        if (androidKey.startsWith("http") && UserSession.isMkLoggedIn()) {
            BrowserActivity.start(context, "", androidKey);
        } else {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(androidKey)));
        }
    }
}

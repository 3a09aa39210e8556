package tv.telnevia.lark.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a link from the server config (SettingBean.AboutBean.androidKey) in the app that handles
 * it, e.g. the browser for an http(s) URL.
 */
public class AppLinkOpener {

    public static void open(Context context, String androidKey) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(androidKey)));
    }
}

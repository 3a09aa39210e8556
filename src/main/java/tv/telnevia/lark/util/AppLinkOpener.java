package tv.telnevia.lark.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens a link from the server config (SettingBean.AboutBean.androidKey) in the app that handles
 * it, e.g. the browser for an http(s) URL.
 */
public class AppLinkOpener {

    public static void open(Context context, String androidKey) {
        if (TextUtils.isEmpty(androidKey)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(androidKey));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

package tv.telnevia.lark.common.sound;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import tv.telnevia.lark.App;
import tv.telnevia.lark.common.sound.image.ImageLoader2;

/**
 * App-wide helpers: the shared preferences, the soft keyboard, whether a context can still show
 * things, the network, and the app's own version and process.
 */
public class AppUtils {

    /**
     * The same file that PreferenceUtils reads.
     */
    public static SharedPreferences getPreferences() {
        return App.getAppContext().getSharedPreferences(PreferenceUtils.prefName, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as the empty string.
     */
    public static String getPref(Context context, String key) {
        return context.getSharedPreferences(PreferenceUtils.prefName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static String getStringValue(Context context, String key) {
        return getPref(context, key);
    }

    public static void showSoftInput(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Context context, EditText editText) {
        hideSoftInput(context, editText);
    }

    public static int dpToPx(float dp) {
        return ImageLoader2.dp2px(App.getAppContext(), dp);
    }

    /**
     * A context that is not an activity counts as alive; an activity does until it finishes or
     * is destroyed.
     */
    public static boolean isActivityAlive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    public static boolean isContextAlive(Context context) {
        return isActivityAlive(context);
    }

    public static boolean isContextValid(Context context) {
        return isActivityAlive(context);
    }

    public static boolean isAvailable(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(App.getAppContext());
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * Called when a switch on the settings screen changes. No setting switch exists now (the
     * settings rows are built without one), so there is nothing to refresh.
     */
    public static void refreshState() {
    }
}

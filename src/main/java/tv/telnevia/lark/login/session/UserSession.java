/*
 * Keeps the signed-in user's state in the SharedPreferences from AppUtils: the user as Gson JSON
 * under "MKUser", its uid under "userId", a separate "isMkLogin" flag, and the last phone number
 * used to log in. The token is cached in a static field and filled lazily from the stored user.
 * logout clears memory, preferences and ShareSDK QQ/WeChat authorisations, then opens
 * LoginActivity.
 */
package tv.telnevia.lark.login.session;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;

import tv.telnevia.lark.App;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.common.sound.Logger;
import tv.telnevia.lark.login.LoginActivity;

public class UserSession {
    private static final String TAG = UserSession.class.getSimpleName();
    /**
     * Empty means not loaded yet; getToken refills it from the stored user, and clearToken resets
     * it.
     */
    private static String token = "";

    /**
     * Returns the cached token, or reads it from the stored MKUser on first use. If nothing is
     * stored, loadUser calls logout, so this call can clear session state and open the login
     * screen while returning an empty token.
     */
    public static String getToken() {
        if (TextUtils.isEmpty(token)) {
            MKUser u = loadUser();
            if (u != null) {
                token = u.getToken();
            }
        }
        return token;
    }

    public static void clearToken() {
        token = "";
    }

    /**
     * commit writes synchronously and its boolean result is only logged; the cached token is not
     * touched here, so an earlier cached value stays until clearToken.
     */
    public static void saveUser(MKUser userInfo) {
        SharedPreferences sharedPreferences = AppUtils.getPreferences();
        Gson gson = new Gson();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("userId", userInfo.getUid());
        editor.putString("MKUser", gson.toJson(userInfo));
        if (editor.commit()) {
            Logger.logInfo(TAG, "saveUserInfo OK");
        } else {
            Logger.logInfo(TAG, "saveUserInfo error");
        }
    }

    public static MKUser loadUser() {
        SharedPreferences sharedPreferences = AppUtils.getPreferences();
        // The empty default covers both a missing key and the key removed by clearStoredUser.
        String userInfo = sharedPreferences.getString("MKUser", "");

        MKUser u = null;
        if (!TextUtils.isEmpty(userInfo)) {
            u  = MKUser.fromJson(userInfo);
        }
        else {
            //未登录，直接跳转到登录界面
            UserSession.logout();

        }
        return u;
    }

    public static void clearStoredUser() {
        SharedPreferences sharedPreferences = AppUtils.getPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Putting null for a key removes it in SharedPreferences, which loadUser then reads as the
        // empty default.
        editor.putString("MKUser", null);
        editor.commit();
    }

    /**
     * This flag is stored apart from the user JSON; only setMkLogin changes it, and logout sets it
     * false.
     */
    public static boolean isMkLoggedIn() {
        return AppUtils.getPreferences().getBoolean("isMkLogin", false);
    }

    public static void setMkLogin(boolean isLogin) {
        SharedPreferences sharedPreferences = AppUtils.getPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isMkLogin", isLogin);
        editor.commit();
    }

    public static void saveLastLoginPhone(String lastLoginPhone) {
        SharedPreferences sharedPreferences = AppUtils.getPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lastLogin_phoneNum", lastLoginPhone);
        editor.commit();
    }

    public static String getLastLoginPhone() {
        String lastLoginPhone = AppUtils.getPreferences().getString("lastLogin_phoneNum", "");
        return lastLoginPhone;
    }

    //注销
    public static void logout() {

        // Memory, stored user and flag are cleared before the third-party accounts, so the login
        // screen opened last finds no session.
        clearToken();
        clearStoredUser();
        setMkLogin(false);

        // Each platform is de-authorised only when ShareSDK reports a valid authorisation for it.
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        if (qq != null && qq.isAuthValid()) {
            qq.removeAccount(true);
        }
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        if (wechat != null && wechat.isAuthValid()) {

            wechat.removeAccount(true);

        }
        LoginActivity.startWithForceLogout(App.getAppContext(), true);

    }

}

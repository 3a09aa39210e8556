/*
 * Callback that receives a logout result, either success or an error code with its message.
 */
package tv.telnevia.lark.setting.presenter;

public interface SettingContract {
    interface Callback {
        void onLoggedOut();

        void onError(int code, String msg);
    }
}

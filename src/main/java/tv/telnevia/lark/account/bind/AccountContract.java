/*
 * Callback interface through which the presenter reports bind and captcha-request outcomes.
 */
package tv.telnevia.lark.account.bind;

public class AccountContract {
    public interface BindView {
        void onBindResult(int bindType, int code, String msg);
        void onCodeRequestResult(int code,String msg);
    }
}

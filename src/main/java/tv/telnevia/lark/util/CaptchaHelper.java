/*
 * Fetches a phone verification code from the server and shows it in a toast, but only when the
 * stored "server_type" preference is "0". requestDebugCaptcha checks isDebugServer first;
 * otherwise it returns without a request, and the callback is never called. Results reach the
 * caller through CaptchaCallback, and a failed request also shows a toast.
 */
package tv.telnevia.lark.util;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import tv.telnevia.lark.App;
import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.common.sound.Logger;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.login.model.Captcha;

public class CaptchaHelper {

    public static boolean isDebugServer() {
        String type = AppUtils.getPref(App.getContext(), "server_type");
        return type.equals("0");
    }

    public static void requestDebugCaptcha(String phone, final CaptchaCallback<String> callback) {
        if (isDebugServer()) {
            new HttpRequest.Builder()
                    .setUrl(ApiUrls.phoneCaptcha)
                    .addParam("phonenum", phone)
                    .setParseRaw(false)
                    .build().getJson(new ApiCallback<ResultData<Captcha>>() {
                @Override
                public void onSuccess(ResultData<Captcha> data, final String str, int statusCode) {
                    Logger.logDebug("lark_dev", "getDebugCaptcha success");
                    String idenStr = "";
                    try {
                        JSONObject jsonObj = new JSONObject(str);
                        // Reads the "data" field from the raw response text rather than from the
                        // parsed ResultData, then drops its last two characters before handing it
                        // to the callback.
                        idenStr = jsonObj.getString("data");
                        idenStr = idenStr.substring(0, idenStr.length() - 2);
                        if (callback != null) {
                            callback.onSuccess(idenStr);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The toast runs after the try block, so a JSON parse failure still shows it,
                    // with an empty code and without any callback call.
                    Toast.makeText(App.getContext(), "验证码是：" + idenStr, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Logger.logDebug("lark_dev", "getDebugCaptcha 获取验证码失败！message=" + message + " statusCode=" + errorCode);
                    ToastUtil.showCached("获取验证码失败！");
                    if (callback != null) {
                        callback.onError(errorCode, message);
                    }
                }
            });
        }
    }

    public interface CaptchaCallback<T> {
        void onSuccess(T data);

        void onError(int errorCode, String message);
    }

}

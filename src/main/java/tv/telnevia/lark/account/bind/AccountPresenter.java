/*
 * Sends account-binding and captcha requests through HttpRequest and turns each outcome into a
 * call on the BindView held in the inherited value field. Both methods return at once, and results
 * arrive later through ApiCallback. Every callback checks value for null first, so nothing reaches
 * the view while it is null.
 */
package tv.telnevia.lark.account.bind;

import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.common.ValueHolder;
import tv.telnevia.lark.common.sound.Logger;
import tv.telnevia.lark.login.model.Captcha;
import tv.telnevia.lark.util.CaptchaHelper;

public class AccountPresenter extends ValueHolder<AccountContract.BindView> {
    public AccountPresenter(AccountContract.BindView view) {
        super(view);
    }

    /**
     * Posts bind_type, bind_id and bind_code as a JSON body. bindType is captured and echoed back
     * so the view can tell which binding finished. On success the code passed on is the body's
     * code, not the HTTP status.
     */
    public void bindAccount(final int bindType, String bid, String code) {
        HttpRequest request = new HttpRequest.Builder()
                .setUrl(ApiUrls.bindUser)
                .addParam("bind_type", bindType)
                .addParam("bind_id", bid)
                .addParam("bind_code", code)
                .build();
        request.postJson(new ApiCallback<ResultData<Object>>() {
            @Override
            public void onSuccess(ResultData<Object> body, String raw, int code) {
                if (value != null) {
                    value.onBindResult(bindType,body.getCode(),body.getMessage());
                }
            }

            @Override
            public void onError(int code, String error) {
                if (value != null) {
                    // On failure the code is HttpRequest's own error code, for example -1 when
                    // offline or -1000 when no response arrived.
                    value.onBindResult(bindType,code,error);
                }
            }
        });
    }
    /**
     * Success and failure both go through onCodeRequestResult. Code 0 means the captcha was sent;
     * -1 with a generic message means anything else.
     */
    public   void requestLoginCode(String mobile ,String ticket){
        HttpRequest request = new HttpRequest.Builder()
                .setUrl(ApiUrls.captcha)
                .addParam("phonenum", mobile)
                .addParam("ticket", ticket)
                .setParseRaw(true)
                .build();
        // Sent as a GET, so phonenum and ticket travel in the query string, and a null ticket is
        // left out by toQueryString.
        request.getJson(new ApiCallback<ResultData<Captcha>>() {
            @Override
            public void onSuccess(ResultData<Captcha> body, final String str, int code) {
                Logger.logDebug("netlog","LoginGetCode str="+str);
                if (value != null) {
                    if( body != null && body.getCode()==0 ){
                        value.onCodeRequestResult(body.getCode(), body.getMessage());
                    }else {
                        value.onCodeRequestResult(-1,"请求失败");
                    }
                }
                // Runs after every successful HTTP response, whether or not the body's code was 0,
                // but not on onError.
                CaptchaHelper.requestDebugCaptcha(mobile, null);
            }

            @Override
            public void onError(int code, final String error) {
                Logger.logDebug("netlog","LoginGetCode 获取验证码失败！message="+error+" statusCode="+code);
                if (value != null) {
                    value.onCodeRequestResult(-1,"请求失败");
                }
            }
        });
    }
}

/*
 * Sends the logout request and reports the outcome to the SettingContract.Callback given to the
 * constructor, which the code reads through the inherited field value.
 */
package tv.telnevia.lark.setting.presenter;

import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.common.ValueHolder;

public class UpdatePresenter extends ValueHolder<SettingContract.Callback> {

    public UpdatePresenter(SettingContract.Callback v) {
        super(v);
    }

    /**
     * Sends a DELETE to ApiUrls.logout. Result code 0 calls onLoggedOut; any other code
     * goes to onError with the server message.
     */
    public void logout() {
        HttpRequest request = new HttpRequest.Builder().setUrl(ApiUrls.logout).setParseRaw(false).build();
        request.deleteJson(new ApiCallback<ResultData<Object>>() {

            @Override
            public void onSuccess(ResultData<Object> data, String rawResult, int statusCode) {
                // When value is null the response is dropped and no callback runs.
                if (value != null) {
                    if (data.getCode() == 0) {
                        value.onLoggedOut();
                    } else {
                        // Here code is the server's result code, while onError below passes the
                        // HTTP status, so callers receive either kind through the same method.
                        value.onError(data.getCode(), data.getMessage());
                    }
                }
            }

            @Override
            public void onError(final int statusCode, final String content) {
                if (value != null) {
                    value.onError(statusCode, content);
                }
            }
        });
    }

}

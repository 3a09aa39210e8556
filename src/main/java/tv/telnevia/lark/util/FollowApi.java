/*
 * Wraps four user-relation requests, each built with HttpRequest.Builder and answered through the
 * shared FollowCallback. The callback's data is an untyped Object that the caller must cast to the
 * model of that request. After a successful change, follow and unfollow post EventBus messages
 * with codes 3 and 1 and no payload, and they do so after the callback has run. Error handling
 * differs by method: some forward failures to the callback, others only show a toast.
 */
package tv.telnevia.lark.util;

import android.text.TextUtils;

import io.rong.imlib.RongIMClient;

import org.greenrobot.eventbus.EventBus;

import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.user.model.AttentionStatusBean;
import tv.telnevia.lark.user.model.FollowBean;
import tv.telnevia.lark.user.model.SimpleUser;

public class FollowApi {

    public static void getUserInfo(int uid, final FollowCallback callback) {
        new HttpRequest.Builder()
                .addParam("uid", uid)
                .setUrl(ApiUrls.userSimple)
                .build().getJson(new ApiCallback<ResultData<SimpleUser>>() {
            @Override
            public void onSuccess(ResultData<SimpleUser> data, String str, int statusCode) {
                // Success needs a body, a non-null payload and code 0; anything else goes to
                // callback.onError with the server's code and message.
                if (data != null && data.getData() != null && data.getCode() == 0) {
                    if (callback != null) {
                        callback.onSuccess(data.getData(), str, statusCode);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(data.getCode(), data.getMessage());
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showCached(message);
                }
            }
        });
    }

    public static void unfollow(final int uid, final FollowCallback callback) {
        new HttpRequest.Builder()
                .addParam("f_uid", uid)
                .setUrl(ApiUrls.cancelFriend)
                .build().postJson(new ApiCallback<ResultData<FollowBean.User>>() {
            @Override
            public void onSuccess(ResultData<FollowBean.User> data, String str, int statusCode) {
                // Only the code is checked, so a code-0 reply with an empty payload still counts
                // as success and the callback may receive null data.
                if (data.getCode() == 0) {
                    // The user id becomes a string key for the Rong IM blacklist call, and passing
                    // a null callback means its outcome is ignored.
                    RongIMClient.getInstance().removeFromBlacklist("" + uid, null);
                    if (callback != null) {
                        callback.onSuccess(data.getData(), str, statusCode);
                    }
                    EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<FollowBean.User>(3, null));
                    EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<FollowBean.User>(1, null));
                } else {
                    if (callback != null) {
                        callback.onError(data.getCode(), data.getMessage());
                    }
                }
            }

            // Unlike getUserInfo, unfollow forwards both server and transport errors to the
            // callback, without a toast.
            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    public static void follow(int uid, final FollowCallback callback) {
        new HttpRequest.Builder()
                .addParam("f_uid", uid)
                .setUrl(ApiUrls.addFriend)
                .build().postJson(new ApiCallback<ResultData<FollowBean.User>>() {
            @Override
            public void onSuccess(ResultData<FollowBean.User> data, String str, int statusCode) {
                if (data != null && data.getData() != null && data.getCode() == 0) {
                    if (callback != null) {
                        callback.onSuccess(data.getData(), str, statusCode);
                    }
                    EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<FollowBean.User>(3, null));
                    EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<FollowBean.User>(1, null));
                } else if (data != null && !TextUtils.isEmpty(data.getMessage())) {
                    onError(-1, data.getMessage());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showCached(message);
                }
            }
        });
    }

    public static void getAttentionStatus(int uid, final FollowCallback callback) {
        // Sends f_uid by POST, as follow and unfollow do, and hands an AttentionStatusBean to
        // onSuccess.
        new HttpRequest.Builder()
                .addParam("f_uid", uid)
                .setUrl(ApiUrls.isAttention)
                .build().postJson(new ApiCallback<ResultData<AttentionStatusBean>>() {
            @Override
            public void onSuccess(ResultData<AttentionStatusBean> data, String str, int statusCode) {
                if (data != null && data.getData() != null && data.getCode() == 0) {
                    if (callback != null) {
                        callback.onSuccess(data.getData(), str, statusCode);
                    }
                } else if (data != null && !TextUtils.isEmpty(data.getMessage())) {
                    ToastUtil.showCached(data.getMessage());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showCached(message);
                }
            }
        });
    }

    public interface FollowCallback {

        void onSuccess(Object data, String msg, int statusCode);

        void onError(int errorCode, String message);
    }
}

/*
 * Builds and shows OnekeyShare requests from an EventData. share copies the title, URL, text and
 * image into a request, uses the title as the text when no text is given, and treats the image as
 * a remote URL or a local path depending on an http prefix. shareWithListener takes only a local
 * image path, turns silent mode off, and reports to an explicit listener; shareSimple calls it
 * with no listener. Both forward each callback before showing a completed, failed or canceled
 * toast, and both show the request on the application context. initSdk initializes MobSDK with
 * that context.
 */
package tv.telnevia.lark.share;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.mob.MobSDK;

import java.util.HashMap;

import tv.telnevia.lark.App;
import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.Logger;
import tv.telnevia.lark.common.view.ToastUtil;

public class ShareUtils {
    private static String tag = "ShareUtils";

    public static void initSdk() {
        MobSDK.init(App.getAppContext());
    }

    public static void share(final EventData data) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        //指定分享的平台，如果为空，还是会调用九宫格的
        if (!TextUtils.isEmpty(data.getPlatform())) {
            oks.setPlatform(data.getPlatform());
        }

        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(data.getTitle());

        // Link fields are set only for a non-empty URL. For Weibo, url is left out while titleUrl
        // and siteUrl are still set.
        if (!TextUtils.isEmpty(data.getUrl())) {
            // titleUrl QQ和QQ空间跳转链接
            oks.setTitleUrl(data.getUrl());

            if (!SinaWeibo.NAME.equals(data.getPlatform())) {
                oks.setUrl(data.getUrl());   // url在微信、Facebook等平台中使用
            }

            oks.setSiteUrl(data.getUrl()); // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        }

        if (!TextUtils.isEmpty(data.getText())) {
            oks.setText(data.getText());   //分享文字
        } else {
            // A missing text falls back to the title, so the shared text is never left unset.
            oks.setText(data.getTitle());
        }

        if (!TextUtils.isEmpty(data.getImageUrl()) && data.getImageUrl().startsWith("http")) {
            oks.setImageUrl(data.getImageUrl());
        } else {
            oks.setImagePath(data.getImageUrl());
        }

        //分享内容装饰
        oks.setSite(data.getTitle());

        // 将快捷分享的操作结果回调到SDK
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // The caller's listener runs first, then the toast.
                if (data.getListener() != null) {
                    data.getListener().onComplete(platform, i, hashMap);
                }
                String msg = App.getAppContext().getString(R.string.ssdk_oks_share_completed);

                ToastUtil.show(msg);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // The failure message is loaded before forwarding. The throwable's message is
                // logged only when a throwable is present.
                String msg = App.getAppContext().getString(R.string.ssdk_oks_share_failed);
                if (data.getListener() != null) {
                    data.getListener().onError(platform, i, throwable);
                }
                ToastUtil.show(msg);
                if (throwable != null) {
                    String errMsg = throwable.getMessage();
                    Logger.logInfo(tag, "share error: " + errMsg);
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (data.getListener() != null) {
                    data.getListener().onCancel(platform, i);
                }
                String msg = App.getAppContext().getString(R.string.ssdk_oks_share_canceled);
                ToastUtil.show(msg);
            }
        });
        // Shown on the application context, so the call does not depend on the current activity.
        oks.show(App.getAppContext());
    }

    public static void shareSimple(EventData data) {
        shareWithListener(data, null);
    }

    public static void shareWithListener(final EventData data, final PlatformActionListener listener) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        //指定分享的平台，如果为空，还是会调用九宫格的
        if (!TextUtils.isEmpty(data.getPlatform())) {
            oks.setPlatform(data.getPlatform());
        }

        // Silent mode is forced off here, whatever the data carries.
        oks.setSilent(false);

        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(data.getTitle());
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(data.getUrl());

        if (!TextUtils.isEmpty(data.getText())) {
            oks.setText(data.getText());   //分享文字
        }
        //分享图片
        if (!TextUtils.isEmpty(data.getImagePath())) {
            oks.setImagePath(data.getImagePath());
        }

        oks.setUrl(data.getUrl());   // url在微信、Facebook等平台中使用

        //分享内容装饰
        oks.setSite(data.getTitle());

        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(data.getUrl());

        // 将快捷分享的操作结果回调到SDK
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                if (listener != null) {
                    listener.onComplete(platform, i, hashMap);
                }
                String msg = App.getAppContext().getString(R.string.ssdk_oks_share_completed);

                ToastUtil.show(msg);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                String msg = App.getAppContext().getString(R.string.ssdk_oks_share_failed);
                if (listener != null) {
                    listener.onError(platform, i, throwable);
                }
                ToastUtil.show(msg);
                if (throwable != null) {
                    String errMsg = throwable.getMessage();
                    Logger.logInfo(tag, "share error: " + errMsg);
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (listener != null) {
                    listener.onCancel(platform, i);
                }
                String msg = App.getAppContext().getString(R.string.ssdk_oks_share_canceled);
                ToastUtil.show(msg);
            }
        });

        // Shown on the application context, the same way share shows its request.
        oks.show(App.getAppContext());
    }
}

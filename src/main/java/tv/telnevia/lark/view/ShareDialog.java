/*
 * Shows a full-width bottom sheet of five share targets. Each tap sends the NAME constant of the
 * matching ShareSDK platform class to a caller-supplied listener and then dismisses the dialog.
 * onCreate inflates the layout, wires this dialog as the click handler for all five target views,
 * and sizes the window. setShareListener must be called before the user taps a target, because
 * onClick calls the listener without a null check.
 */
package tv.telnevia.lark.view;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.BaseDialog;

public class ShareDialog extends BaseDialog implements View.OnClickListener {
    private Window window;
    private LinearLayout qqButton;
    private LinearLayout wechatButton;
    private LinearLayout momentsButton;
    private LinearLayout weiboButton;
    private LinearLayout qzoneButton;
    /**
     * Set only through setShareListener. While it is null, tapping a target throws before the
     * dialog can dismiss.
     */
    private ShareListener shareListener;

    public ShareDialog(Context context) {
        // Uses the shareDialog theme, while BottomDialog uses the default BaseDialog constructor.
        super(context, R.style.shareDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        // Must follow setContentView because it looks up the five target views in the inflated
        // layout.
        bindViews();
        setCanceledOnTouchOutside(true);
        setupWindow();
    }

    private void bindViews() {
        qqButton = (LinearLayout) findViewById(R.id.ll_share_qq);
        qzoneButton = (LinearLayout) findViewById(R.id.ll_share_qqzone);
        wechatButton = (LinearLayout) findViewById(R.id.ll_share_wechat);
        momentsButton = (LinearLayout) findViewById(R.id.ll_share_moments);
        weiboButton = (LinearLayout) findViewById(R.id.ll_share_weibo);

        qqButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        momentsButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
    }

    /**
     * Makes the window as wide as the screen in pixels, pins it to the bottom, and applies the
     * bottom slide animation style.
     */
    public void setupWindow() {
        window = getWindow();
        window.setWindowAnimations(R.style.bottom_dialog_ani);
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager windowManager = window.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        params.width = displayMetrics.widthPixels;
        params.gravity = Gravity.BOTTOM;

        window.setAttributes(params);
    }


    public void setShareListener(ShareListener listener){
        this.shareListener = listener;
    }

    /**
     * Receives the NAME constant of the chosen ShareSDK platform class, for example Wechat.NAME
     * for the WeChat chat target.
     */
    public interface ShareListener {
        void share(String platform);
    }

    @Override
    public void onClick(View v) {
        // Maps each target view id to its platform. The listener runs before dismiss, so it sees
        // the dialog still showing, and an id outside the five does nothing.
        switch (v.getId()) {
            case R.id.ll_share_moments:
                shareListener.share(WechatMoments.NAME);
                dismiss();
                break;
            case R.id.ll_share_qq:
                shareListener.share(QQ.NAME);
                dismiss();
                break;
            case R.id.ll_share_qqzone:
                shareListener.share(QZone.NAME);
                dismiss();
                break;
            case R.id.ll_share_wechat:
                shareListener.share(Wechat.NAME);
                dismiss();
                break;
            case R.id.ll_share_weibo:
                shareListener.share(SinaWeibo.NAME);
                dismiss();
                break;
        }
    }
}

/*
 * Shows the account-binding screen with mobile, QQ and WeChat rows built by SettingItemFactory,
 * and drives the binding for each. Which rows show as bound comes only from the bind list of the
 * cached MKUser, read by refreshBindState. Tapping QQ or WeChat runs a ShareSDK authorization; on
 * success the platform's stored token is passed to AccountPresenter.bindAccount, whose answer
 * arrives in onBindResult, which writes the new bind into the cached user and marks the row.
 * Tapping the mobile row while no phone is bound opens PhoneBindActivity for a result, and the
 * returned number is masked into the row.
 */
package tv.telnevia.lark.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.List;

import tv.telnevia.lark.R;
import tv.telnevia.lark.account.PhoneBindActivity;
import tv.telnevia.lark.account.bind.AccountContract;
import tv.telnevia.lark.account.bind.AccountPresenter;
import tv.telnevia.lark.api.model.BindingData;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.common.BaseUIActivity;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.common.sound.DialogUtils;
import tv.telnevia.lark.common.view.LoadingDialog;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.data.ErrorCode;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.setting.item.SettingItemFactory;

/**
 * Implements AccountContract.BindView so the presenter created in initAccountItems can report bind
 * and code-request results back to this screen.
 */
public class AccountBindActivity extends BaseUIActivity implements AccountContract.BindView{

    private LinearLayout accountLayout;
    private SettingItemFactory itemBuilder;
    private View mobileItem, qqItem, wechatItem;
    private SettingItemFactory.ItemViews mobileHolder, qqHolder, wechatHolder;
    /**
     * The ShareSDK platform of the authorization in progress; bindThirdParty reads its stored
     * token and user id, and a failed bind drops its account.
     */
    private Platform platform;
    private AccountPresenter presenter;
    /**
     * Phone of the mobile bind found in the cached user, or null when none was found; a non-empty
     * value stops the mobile row from opening PhoneBindActivity.
     */
    private String boundPhone;
    /**
     * Callback for the "already registered" dialog shown by onBindResult; both of its buttons do
     * nothing here.
     */
    private DialogUtils.DialogCallback dialogCallback;

    @Override
    protected void initViews() {
        removeHandlerCallbacks();
        getToolbar().setVisibility(View.VISIBLE);
        getToolbar().setMiddleTitle(getString(R.string.settings_account_bind));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accout_bind);
        // Builds the rows once per activity instance; later bind changes are applied to these same
        // views through the mark methods and refreshBindState.
        initBindList();
    }

    private void initBindList() {
        accountLayout = (LinearLayout) findViewById(R.id.llyt_account_bind);
        itemBuilder = new SettingItemFactory(R.layout.set_item_relativelayout, accountLayout, context);

        initAccountItems();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // authorizeQq and authorizeWechat show the loading dialog before authorizing, so coming
        // back to this screen closes any that is still up.
        LoadingDialog.dismissLoading();
    }

    private void initAccountItems() {
        // Does nothing if the factory was not set up, which initBindList does just before calling
        // this.
        if (itemBuilder == null) {
            return;
        }
        BindItemListener listener = new BindItemListener();
        mobileItem = itemBuilder.createItemView(SettingItemFactory.SettingType.TypeMobile, listener,
                0, "手机绑定", "", "",
                R.drawable.ic_enter_arrow, false, false, false);
        qqItem = itemBuilder.createItemView(SettingItemFactory.SettingType.TypeQQ, listener,
                0, "QQ绑定", "", "",
                R.drawable.ic_enter_arrow, false, false, false);
        wechatItem = itemBuilder.createItemView(SettingItemFactory.SettingType.TypeWechat, listener,
                0, "微信绑定", "", "",
                R.drawable.ic_enter_arrow, false, false, false);

        // All three rows share one LayoutParams object taken from the mobile row, giving each a 10
        // dp top margin.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mobileItem.getLayoutParams();
        lp.setMargins(0, AppUtils.dpToPx(10.0F), 0, 0);
        mobileItem.setLayoutParams(lp);
        qqItem.setLayoutParams(lp);
        wechatItem.setLayoutParams(lp);

        accountLayout.addView(mobileItem);
        accountLayout.addView(qqItem);
        accountLayout.addView(wechatItem);

        // The factory stores each row's ItemViews holder as the view tag; these holders are what
        // the mark methods and refreshBindState change.
        mobileHolder = (SettingItemFactory.ItemViews) mobileItem.getTag();
        qqHolder = (SettingItemFactory.ItemViews) qqItem.getTag();
        wechatHolder = (SettingItemFactory.ItemViews) wechatItem.getTag();

        // Only the QQ and WeChat rows show the action button, which carries the bound or unbound
        // label.
        qqHolder.actionButton.setVisibility(View.VISIBLE);
        wechatHolder.actionButton.setVisibility(View.VISIBLE);

        //完全根据缓存的数据来判断绑定与否。
        refreshBindViews();
        // The presenter exists only after this point; bindThirdParty checks it for null before
        // use, and onDestroy clears it.
        presenter = new AccountPresenter(this);
        initDialogCallback();
    }

    /**
     * Called by the presenter with the bindType sent from bindThirdParty (2 for QQ, 1 for WeChat)
     * and a code where 0 means success. On success the bind is saved into the cached user and the
     * matching row is marked; on failure the platform authorization is dropped, ALREADY_BIND shows
     * a dialog and any other code shows the server message.
     */
    @Override
    public void onBindResult(int bindType, int code, String msg) {
        LoadingDialog.dismissLoading();
        if(code == 0){
            ToastUtil.show("绑定成功");
            // boundPhone is passed as the profile, but saveBindToUser stores it only for bindType
            // 0.
            saveBindToUser(bindType, boundPhone);

            if(2 == bindType){
                markQqBound();
            }else if(1 == bindType){
                markWechatBound();
            }
        }else{
            // Drops the platform's stored authorization after a failed bind.
            if (platform != null) {
                platform.removeAccount(true);
            }
            ErrorCode errorCode = ErrorCode.getErrorCode(code);
            switch (errorCode){
                case ALREADY_BIND:
                    DialogUtils.showTwoButtonDialog(context, "提示", "绑定失败,该账号已被注册", "", "知道了", dialogCallback);
                    break;
                default:
                    ToastUtil.show(msg);
                    break;
            }
        }
    }

    /**
     * Code requests are not made from this screen, so this result is ignored.
     */
    @Override
    public void onCodeRequestResult(int code, String msg) {
    }

    private void initDialogCallback() {
        dialogCallback = new DialogUtils.DialogCallback() {
            @Override
            public void onLeftClick(DialogInterface dialog) {
                //do nothing
            }

            @Override
            public void onRightClick(DialogInterface dialog, Editable textInfo) {
                //do nothing
            }
        };
    }

    //保存绑定关系到User
    public static void saveBindToUser(int bindType, String profile){
        // Loads the cached user, appends a new BindsBean and saves the user back. Types 2 and 1
        // store only the source; type 0 also stores the profile as the id; any other type adds a
        // bean with no source set. The loaded user and its bind list must not be null.
        MKUser user = UserSession.loadUser();
        List<MKUser.BindsBean> binds = user.getBinds();

        MKUser.BindsBean bind = new MKUser.BindsBean();
        if(bindType == 2){
            bind.setId_source(2);
        }else if(bindType == 1){
            bind.setId_source(1);
        }else if(bindType == 0){
            bind.setId(profile);
            bind.setId_source(0);
        }
        // Adds to the list returned by getBinds and sets it back, so the change holds whether or
        // not getBinds hands out a copy.
        binds.add(bind);
        user.setBinds(binds);
        // refreshBindState reads this saved user, so the next refresh shows the new bind.
        UserSession.saveUser(user);
    }

    /**
     * Kept as a named step for initAccountItems; it only reruns refreshBindState.
     */
    private void refreshBindViews() {
        refreshBindState();
    }

    //给手机添加*号
    public String maskPhone(String phone){
        // Replaces the characters at indexes 3 through 6 with '*', so "12345678901" becomes
        // "123****8901". A string of 3 characters or fewer comes back unchanged, and a null phone
        // throws.
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < phone.length(); i++){
            if(i >= 3 && i <= 6){
                builder.append("*");
            }else {
                builder.append(phone.charAt(i));
            }
        }
        return builder.toString();
    }

    //标记QQ已绑定状态
    public void markQqBound() {
        // Disables the action button and hides the arrow to show the bound state.
        qqHolder.actionButton.setText("已绑定");
        qqHolder.actionButton.setEnabled(false);
        qqHolder.arrowIcon.setVisibility(View.GONE);
    }

    //标记QQ未绑定状态
    public void markQqUnbound() {
        // Restores the unbound label and the arrow; refreshBindState calls this before re-applying
        // the saved binds.
        qqHolder.actionButton.setText("绑定");
        qqHolder.arrowIcon.setVisibility(View.VISIBLE);
    }

    //标记微信已绑定状态
    public void markWechatBound() {
        wechatHolder.actionButton.setText("已绑定");
        wechatHolder.actionButton.setEnabled(false);
        wechatHolder.arrowIcon.setVisibility(View.GONE);
    }

    //标记微信未绑定状态
    public void markWechatUnbound() {
        // The same reset as markQqUnbound, applied to the WeChat row.
        wechatHolder.actionButton.setText("绑定");
        wechatHolder.arrowIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Routes row taps by the SettingType each row was created with in initAccountItems.
     */
    public final class BindItemListener implements SettingItemFactory.OnItemClickListener {

        @Override
        public void onItemClick(SettingItemFactory.SettingType settingType) {
            switch (settingType) {
                case TypeMobile:
                    Intent intent = new Intent(AccountBindActivity.this, PhoneBindActivity.class);
                    intent.putExtra("bindPhone", boundPhone);
                    // Opens PhoneBindActivity only when no phone is bound; with a bound phone the
                    // tap does nothing. Request code 10 is matched in onActivityResult.
                    if(TextUtils.isEmpty(boundPhone)){
                        intent.putExtra("operationType", PhoneBindActivity.bindType);
                    }else{
                        return;
                    }
                    startActivityForResult(intent, 10);
                    break;
                case TypeQQ:
                    authorizeQq();
                    break;

                case TypeWechat:
                    authorizeWechat();
                    break;
            }
        }
    }

    /**
     * 授权微信
     *
     */
    private void authorizeWechat() {

        // Kept in the field so PlatformCallback's follow-up and bindThirdParty read the same
        // platform object.
        platform = ShareSDK.getPlatform(Wechat.NAME);
        if (checkClientValid(platform, Wechat.NAME)) {
            //打开授权界面
            LoadingDialog.showLoading(getContext());
            platform.SSOSetting(false);
            // A new PlatformCallback is set on each tap to receive this authorization's outcome.
            platform.setPlatformActionListener(new PlatformCallback());
            platform.authorize();
        }
    }

    /**
     * 授权qq
     *
     */
    private void authorizeQq() {

        platform = ShareSDK.getPlatform(QQ.NAME);
        if (checkClientValid(platform, QQ.NAME)) {
            //打开授权界面
            LoadingDialog.showLoading(getContext());
            platform.SSOSetting(false);;
            platform.setPlatformActionListener(new PlatformCallback());
            platform.authorize();
        }
    }

    /**
     * 检查客户端是否有效
     *
     */
    public boolean checkClientValid(Platform platform, String platformName) {
        // Returns false only for QQ or WeChat with no valid client, after closing the loading
        // dialog and showing a toast; every other case returns true.
        if (!platform.isClientValid()) {
            LoadingDialog.dismissLoading();
            if (QQ.NAME.equals(platformName)) {
                ToastUtil.show("未安装QQ应用");
                return false;
            } else if (Wechat.NAME.equals(platformName)) {
                ToastUtil.show("未安装微信");
                return false;
            }
        }
        return true;
    }

    private class PlatformCallback implements PlatformActionListener {

        @Override
        public void onComplete(final Platform platform, int i, HashMap<String, Object> hashMap) {
            // Runs the handling on the UI thread, where handleAuthResult goes on to touch the
            // presenter and, through onBindResult, the views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Matches the platform name to the code 11 for QQ or 22 for WeChat;
                    // handleAuthResult maps these to "qq" and "weixin".
                    if (platform.getName().contains("QQ")) {
                        handleAuthResult(platform, 11);
                    } else if (platform.getName().contains("Wechat")) {
                        handleAuthResult(platform, 22);
                    }

                    // Runs after handleAuthResult has read the token and user id out of the
                    // platform, so clearing the account here does not lose them.
                    platform.removeAccount(true);
                }
            });
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // On error, as on cancel, the authorization is dropped, the loading dialog closed and
            // a toast shown; no bind request is made.
            platform.removeAccount(true);
            LoadingDialog.dismissLoading();
            ToastUtil.show("账户绑定错误");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            platform.removeAccount(true);
            LoadingDialog.dismissLoading();
            ToastUtil.show("已取消账户绑定");
        }
    }

    /**
     * Any code other than 11 or 22 makes no request.
     */
    private void handleAuthResult(Platform platform, int bindType) {
        switch (bindType){
            case 11:
                bindThirdParty("qq");
                break;

            case 22:
                bindThirdParty("weixin");
                break;
        }
    }

    public void bindThirdParty(String platform){
        BindingData data = new BindingData();
        data.setOpenid(this.platform.getDb().getUserId());//openid
        data.setAccess_token(this.platform.getDb().getToken());
        data.setExpiration_in(String.valueOf(this.platform.getDb().getExpiresIn()));
        String accessToken = this.platform.getDb().getToken();

        String openId = null;
        // Maps the name to the bind type used by the presenter and onBindResult: "qq" to 2,
        // "weixin" to 1, anything else stays -1. For QQ openId stays null and only the token is
        // sent.
        int bindType = -1;
        switch (platform) {
            case "qq":
                bindType = 2;
                break;

            case "weixin":
                bindType = 1;
                openId = this.platform.getDb().getUserId();
                break;
        }
        if(presenter != null){
            presenter.bindAccount(bindType, openId, accessToken);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful return from the PhoneBindActivity started with request code
        // 10; data must then carry a non-null bindPhone extra, or maskPhone throws.
        if(resultCode == RESULT_OK && requestCode == 10){
            String phone = data.getStringExtra("bindPhone");
            mobileHolder.rightTitleText.setText(maskPhone(phone));
            // Redraws all rows from the cached user after the returned number has been shown.
            refreshBindState();
        }
    }

    private void refreshBindState() {
        // Resets QQ and WeChat first, so only binds present in the cached user show as bound; with
        // no cached user the rows stay unbound.
        markQqUnbound();
        markWechatUnbound();
        MKUser user = UserSession.loadUser();
        if(user != null){
            List<MKUser.BindsBean> binds = user.getBinds();
            for(MKUser.BindsBean bind : binds){
                // Source 0 is the mobile bind, 2 is QQ and 1 is WeChat, the same codes
                // saveBindToUser writes.
                if(bind.getId_source() == 0){
                    mobileHolder.rightTitleText.setVisibility(View.VISIBLE);
                    boundPhone = bind.getId();
                    mobileHolder.rightTitleText.setText(maskPhone(boundPhone));
                    // The arrow is hidden only for a non-empty phone; an empty id still makes the
                    // row text visible.
                    if(!TextUtils.isEmpty(boundPhone)){
                        mobileHolder.arrowIcon.setVisibility(View.GONE);
                    }
                }else if(bind.getId_source() == 2){
                    markQqBound();
                }else if(bind.getId_source() == 1){
                    markWechatBound();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the presenter before dropping the reference; the null check in bindThirdParty
        // then skips any later bind request.
        if(presenter != null){
            presenter.clear();
        }
        presenter = null;
    }
}

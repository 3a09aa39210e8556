/*
 * Login screen offering WeChat, QQ and phone login. A third-party button stores the chosen
 * ShareSDK platform in a field, shows a loading dialog, and either authorizes or reuses a
 * still-valid authorization. ThirdPartyLoginListener or the direct path then calls onAuthSuccess,
 * which posts the platform's token to the matching server endpoint. The server callbacks save the
 * returned user and open the home screen. The failure paths dismiss the dialog, remove the
 * platform account and schedule a help snackbar whose action opens the contact link from the
 * config settings.
 */
package tv.telnevia.lark.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

import tv.telnevia.lark.App;
import tv.telnevia.lark.R;
import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.api.model.SettingBean;
import tv.telnevia.lark.common.BaseUIActivity;
import tv.telnevia.lark.common.sound.Logger;
import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.common.tilt.TiltImageHelper;
import tv.telnevia.lark.common.view.LoadingDialog;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.data.DataManager;
import tv.telnevia.lark.home.HomeActivity;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.setting.DealActivity;
import tv.telnevia.lark.util.AppLinkOpener;

public class LoginActivity extends BaseUIActivity implements View.OnClickListener {
  private final String LOG_TAG = LoginActivity.class.getSimpleName();

  /**
   * Started in onResume and stopped in onPause, so the tilt effect runs only while the screen is
   * in the foreground.
   */
  private TiltImageHelper foregroundController;
  private TextView wechatButton;
  private TextView qqButton;
  private View mainLayout;
  /**
   * The platform chosen by the last login tap. The server callbacks and the listener share it, and
   * they remove its stored account on failure.
   */
  private Platform platform;

  /**
   * Server response for WeChat login. A non-zero body code is rerouted to onError with the HTTP
   * status code and the server's message, so rejected logins get the same cleanup as transport
   * errors.
   */
  private ApiCallback wechatCallback = new ApiCallback<ResultData<MKUser>>() {
    @Override
    public void onSuccess(ResultData<MKUser> user, String raw, int code) {
      LoadingDialog.dismissLoading();
      if (user.getCode() != 0) {
        onError(code, user.getMessage());
      } else {
        Logger.logVerbose(LOG_TAG, "login_success_wechat:登录-微信登录成功");
        MKUser realUser = user.getData();
        // A success with no user data only dismisses the dialog, and the screen stays open.
        if (realUser != null) {
          UserSession.saveUser(realUser);
          UserSession.setMkLogin(true);
          // The remembered phone number is reset to empty for a third-party session.
          UserSession.saveLastLoginPhone("");
          navigateHome();
        }
      }
    }

    @Override
    public void onError(int errorCode, String errorString) {
      LoadingDialog.dismissLoading();
      if (null != platform) {
        platform.removeAccount(true);
      }
      Logger.logVerbose(LOG_TAG, "login_fail_wechat:登录-微信登录失败");
      if(!TextUtils.isEmpty(errorString)) {
        ToastUtil.showCached(errorString);
      }
      scheduleHelpPrompt();
    }
  };

  /**
   * Same flow as wechatCallback; only the log messages differ.
   */
  private ApiCallback qqCallback = new ApiCallback<ResultData<MKUser>>() {
    @Override
    public void onSuccess(ResultData<MKUser> user, String raw, int code) {
      LoadingDialog.dismissLoading();
      if (user.getCode() != 0) {
        onError(code, user.getMessage());
      } else {
        Logger.logVerbose(LOG_TAG, "login_success_qq:登录-QQ登录成功");
        MKUser realUser = user.getData();
        if (realUser != null) {
          UserSession.saveUser(realUser);
          UserSession.setMkLogin(true);
          UserSession.saveLastLoginPhone("");
          navigateHome();
        }
      }
    }

    @Override
    public void onError(int errorCode, String errorString) {
      LoadingDialog.dismissLoading();
      if (null != platform) {
        platform.removeAccount(true);
      }
      Logger.logVerbose(LOG_TAG, "login_fail_qq:登录-QQ登录失败");
      if(!TextUtils.isEmpty(errorString)) {
        ToastUtil.showCached(errorString);
      }
      scheduleHelpPrompt();
    }
  };

  public static void start(Context context) {
    startWithForceLogout(context, false);
  }

  /**
   * CLEAR_TASK together with NEW_TASK makes login the only activity in a fresh task, so back
   * cannot return to screens of the old session. When forceLogout is true, onCreate clears the
   * token and the stored user before the views are set up.
   */
  public static void startWithForceLogout(Context context, boolean forceLogout) {
    Intent starter = new Intent(App.getAppContext(), LoginActivity.class);
    starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
    starter.putExtra("forceLogout", forceLogout);
    context.startActivity(starter);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);

    boolean doLogout = getIntent().getBooleanExtra("forceLogout", false);
    if (doLogout) {
      UserSession.clearToken();
      UserSession.clearStoredUser();
    }

    mainLayout = findViewById(R.id.main_ly);
    wechatButton = (TextView) findViewById(R.id.txt_login_wechat);
    qqButton = (TextView) findViewById(R.id.txt_login_qq);
    wechatButton.setOnClickListener(this);
    qqButton.setOnClickListener(this);
    findViewById(R.id.txt_login_phone).setOnClickListener(this);
    findViewById(R.id.txt_user_agreement).setOnClickListener(this);
    // Must run after both buttons are looked up, because it may hide them.
    hideUnavailableLogins();

    foregroundController = new TiltImageHelper(this, findViewById(R.id.foreground_img));
  }

  @Override protected void onResume() {
    super.onResume();
    foregroundController.start();
  }

  @Override protected void onPause() {
    super.onPause();
    foregroundController.stop();
  }

  @Override protected void initViews() {
    registerEventBus();
  }

  private void hideUnavailableLogins() {
    // A button is hidden when its platform is missing or ShareSDK reports its client as not valid.
    // For example, with no valid WeChat client only QQ and phone login remain.
    Platform pwechat = ShareSDK.getPlatform(Wechat.NAME);
    Platform pqq = ShareSDK.getPlatform(QQ.NAME);
    if (pqq == null || !pqq.isClientValid()) {
      qqButton.setVisibility(View.GONE);
    }
    if (pwechat == null || !pwechat.isClientValid()) {
      wechatButton.setVisibility(View.GONE);
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.txt_login_wechat:
        loginWithWechat();
        break;
      case R.id.txt_login_qq:
        loginWithQq();
        break;
      case R.id.txt_login_phone:
        // Request code 1000 is the one matched in onActivityResult.
        LoginPhoneActivity.start(this, 1000);
        break;
      case R.id.txt_user_agreement:
        DealActivity.start(this);
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only an OK result from the phone login screen (request 1000) triggers the help snackbar.
    // Cancels and other request codes do nothing.
    if (resultCode != RESULT_OK) {
      return;
    }

    switch (requestCode) {
      case 1000:
        scheduleHelpPrompt();
        break;
      default:
        break;
    }
  }

  private void scheduleHelpPrompt() {
    // The 1000 ms delay is posted through the root view's message queue. Before onCreate sets
    // mainLayout, nothing is scheduled.
    if (mainLayout != null) {
      mainLayout.postDelayed(() -> showHelpSnackbar(), 1000);
    }
  }

  private void showHelpSnackbar() {
    Snackbar
      .make(mainLayout, R.string.for_help, Snackbar.LENGTH_LONG)
      .setAction(R.string.contact_us, view -> onContactUs(view))
      .setActionTextColor(getResources().getColor(R.color.color_ff3d8b))
      .show();
  }

  private void onContactUs(View view) {
    loadContactSettings();
  }

  private void loadContactSettings() {
    DataManager.getInstance().getConfigSetting(bean -> openAboutLink(bean));
  }

  private void openAboutLink(SettingBean bean) {
    // Every aboutUs entry of type 0 is opened, not only the first. A null list opens nothing.
    if(null != bean.getAboutUs()) {
      for (int i = 0; i < bean.getAboutUs().size(); i++) {
        if (bean.getAboutUs().get(i).getType() == 0) {
          SettingBean.AboutBean al = bean.getAboutUs().get(i);
          AppLinkOpener.open(getContext(), al.getAndroidKey());
        }
      }
    }
  }

  public void loginWithWechat(){
    platform = ShareSDK.getPlatform(Wechat.NAME);
    // Returns early, before the loading dialog is shown, when the WeChat client is not valid.
    if (!isPlatformAvailable(platform, Wechat.NAME)) {
      return;
    }
    LoadingDialog.showLoading(context);
    platform.SSOSetting(false);
    platform.setPlatformActionListener(new ThirdPartyLoginListener());
    // With a still-valid authorization the stored token is reused, and the server login starts at
    // once with type 22. Otherwise authorize reports back through ThirdPartyLoginListener.
    if (!platform.isAuthValid()) {
      platform.authorize();
    } else {
      onAuthSuccess(22);
    }
  }

  public void loginWithQq(){
    platform = ShareSDK.getPlatform(QQ.NAME);
    if (!isPlatformAvailable(platform, QQ.NAME)) {
      return;
    }
    LoadingDialog.showLoading(context);
    platform.SSOSetting(false);
    platform.setPlatformActionListener(new ThirdPartyLoginListener());
    if (!platform.isAuthValid()) {
      platform.authorize();
    } else {
      onAuthSuccess(11);
    }
  }

  /** 授权后处理数据 */
  private void onAuthSuccess(int type) {
    // 11 selects the QQ server login and 22 the WeChat one. Any other value does nothing and
    // leaves the loading dialog shown.
    if (type == 11) {
      requestQqLogin();
    } else if (type == 22) {
      requestWechatLogin();
    }
  }

  /**
   * WeChat login sends both the access token and the openid from the platform's stored data, while
   * QQ login sends only the token.
   */
  private void requestWechatLogin() {
      new HttpRequest.Builder()
        .addParam("access_token", platform.getDb().getToken())
        .addParam("openid", platform.getDb().getUserId())
        .setUrl(ApiUrls.wxLogin)
        .build()
        .postJson(wechatCallback);
  }

  private void requestQqLogin() {
    new HttpRequest.Builder()
      .addParam("access_token", platform.getDb().getToken())
      .setUrl(ApiUrls.qqLogin)
      .build()
      .postJson(qqCallback);
  }

  private void navigateHome() {
    HomeActivity.start(LoginActivity.this);
    finish();
  }


  /** 判断这个平台是否有效 */
  public boolean isPlatformAvailable(Platform platform, String name) {
    // Returns false only for a QQ or WeChat platform whose client is not valid. Any other name
    // returns true, even with an invalid client.
    if (!platform.isClientValid()) {
      if (QQ.NAME.equals(name)) {
        return false;
      }
      if (Wechat.NAME.equals(name)) {
        return false;
      }
    }
    return true;
  }

  @Override public void onEventMainThread(EventBusKeyDefine.EventBusMsgData<Object> data) {
    int ev = data.type;

    // An event of type 0 closes this screen; other types are ignored.
    if (ev == 0) {
      finish();
    }
  }

  /**
   * Receives ShareSDK authorization results. Completion does not dismiss the dialog itself; the
   * server callbacks reached through onAuthSuccess do that.
   */
  public class ThirdPartyLoginListener implements PlatformActionListener {
    /**
     * Cancel and error repeat the server callbacks' cleanup, but show a fixed login-failure toast
     * instead of a server message.
     */
    @Override
    public void onCancel(Platform platform, int action) {
      Logger.logDebug(LOG_TAG, "---- onCancel" + platform.toString());
      LoadingDialog.dismissLoading();
      if (null != LoginActivity.this.platform) {
        LoginActivity.this.platform.removeAccount(true);
      }
      ToastUtil.show(getString(R.string.login_fail));
      scheduleHelpPrompt();
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> arg2) {
      Logger.logInfo(LOG_TAG, "---- onComplete=" + platform.getName());
      // The platform is matched by whether its name contains the platform name, with QQ checked
      // first. It is mapped to the same type codes the direct path uses.
      if (platform.getName().contains(QQ.NAME)) {
        onAuthSuccess(11);
      } else if (platform.getName().contains(Wechat.NAME)) {
        onAuthSuccess(22);
      }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
      Logger.logDebug(LOG_TAG, "---- onError" + platform.toString() + " throwable " + t.getLocalizedMessage());
      LoadingDialog.dismissLoading();
      if (null != LoginActivity.this.platform) {
        LoginActivity.this.platform.removeAccount(true);
      }
      ToastUtil.show(getString(R.string.login_fail));
      scheduleHelpPrompt();
    }
  }
}

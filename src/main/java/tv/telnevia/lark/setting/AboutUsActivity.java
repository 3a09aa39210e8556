/*
 * Shows the About screen: the installed version and build, an update status fetched from the
 * server, and a list of about entries from the config setting. Entries of type 0 open a link,
 * while other entries offer a copy-to-clipboard menu. Tapping the agreement row opens
 * DealActivity, and tapping the logo five times in quick succession uploads the logs. Views are
 * found before the network requests start, because both callbacks write into them.
 */
package tv.telnevia.lark.setting;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.MessageFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.telnevia.lark.App;
import tv.telnevia.lark.R;
import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.model.Extra;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.api.model.SettingBean;
import tv.telnevia.lark.common.BaseUIActivity;
import tv.telnevia.lark.common.log.LogUploader;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.common.sound.DialogUtils;
import tv.telnevia.lark.common.sound.Logger;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.data.DataManager;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.setting.model.AppUpdateInfo;
import tv.telnevia.lark.setting.update.WarnUpdateStore;
import tv.telnevia.lark.util.AppLinkOpener;
import tv.telnevia.lark.view.BottomDialog;
import tv.telnevia.lark.view.UpdateAppDialog;

public class AboutUsActivity extends BaseUIActivity implements View.OnClickListener {
    public static String TAG = AboutUsActivity.class.getSimpleName();
    private TextView newVersionText, updateVersionText;
    private String versionName;
    private int versionCode = 0;
    /**
     * Recreated on each copy request; copyClickListener acts only while one exists.
     */
    private BottomDialog menuDialog ;
    private LinearLayout aboutContainer;
    /**
     * Set by an item click just before the copy menu opens, and read when Copy is pressed.
     */
    private TextView clickedTextView;
    /**
     * Null until checkUpdate succeeds; showUpdateInfo returns early while it is null.
     */
    private AppUpdateInfo updateInfo;
    private DialogUtils.DialogCallback dialogListener;

    private ResetTask resetTask = null;
    /**
     * Counts logo taps that follow each other within one second; ResetTask sets it back to zero.
     */
    private int clickCount = 0;
    /**
     * Once uploadLog sets it, nothing in this class clears it, so later triggers in the same
     * activity instance return early.
     */
    private boolean uploading = false;

    private View.OnClickListener copyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (menuDialog != null) {
                String copyContact = clickedTextView.getText().toString();
                copyToClipboard(copyContact);
                menuDialog.cancel();
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutucan);
        // Order matters: the views and the update dialog listener must exist before
        // loadAboutConfig starts requests whose callbacks fill them.
        initAboutViews();
        loadAboutConfig();
        logDeviceInfo();
    }

    @Override
    protected void initViews() {
        removeHandlerCallbacks();
        getToolbar().setVisibility(View.VISIBLE);
        getToolbar().setMiddleTitle(getString(R.string.settings_about_us));
    }

    private void logDeviceInfo(){
        //记录Extra信息
        try {
            // The Extra object is serialised with Gson and reparsed so more keys can be added to
            // the same JSON; the UID is added only when a user is stored, and UserSession.loadUser
            // calls logout when none is.
            JSONObject jsonObject = new JSONObject(new Gson().toJson(Extra.create(App.getAppContext())));
            jsonObject.put("versionCode", AppUtils.getVersionCode(App.getAppContext()));
            jsonObject.put("SDK_INIT", Build.VERSION.SDK_INT);
            jsonObject.put("BASE_URL", App.baseUrl);
            MKUser mkUser = UserSession.loadUser();
            if (null != mkUser) {
                jsonObject.put("UID", mkUser.getUid());
            }

            Logger.logDebug(TAG, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadAboutConfig() {
        checkUpdate();

        // The config callback can arrive after onCreate has finished; its items are appended to
        // aboutContainer.
        DataManager.getInstance().getConfigSetting(settingBean -> showAboutItems(settingBean));
    }

    private void showAboutItems(SettingBean bean) {
        // A null about list adds nothing and leaves the container as laid out.
        if (bean.getAboutUs() != null) {
            addAboutItems(bean.getAboutUs());
        }
    }

    private void addAboutItems(List<SettingBean.AboutBean> aboutUsList) {
        for (int i = 0; i < aboutUsList.size(); i++) {
            // Every item shows its divider, since true is always passed.
            View aboutItem = createAboutItemView(aboutUsList.get(i), true);
            aboutContainer.addView(aboutItem);
        }
        aboutContainer.invalidate();
    }

    private View createAboutItemView(final SettingBean.AboutBean aboutBean, boolean hasDividerLine) {
        View view = View.inflate(getContext(), R.layout.aboutwe_item, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.about_us_item_tv_left);
        TextView tvContent = (TextView) view.findViewById(R.id.about_us_item_tv_right);
        tvTitle.setText(aboutBean.getName());
        tvContent.setText(aboutBean.getContent());
        view.setOnClickListener(v -> onAboutItemClicked(aboutBean, v));

        View imgDivider = view.findViewById(R.id.about_us_item_divider_line);
        if (hasDividerLine) {
            imgDivider.setVisibility(View.VISIBLE);
        } else {
            imgDivider.setVisibility(View.GONE);
        }
        return view;
    }

    private void onAboutItemClicked(SettingBean.AboutBean aboutBean, View v) {
        // Type 0 opens the item's Android key as a link, and any other type offers to copy. The
        // TextView is looked up inside the clicked row, so Copy takes that row's right-hand text.
        if (aboutBean.getType() == 0) {
            AppLinkOpener.open(getContext(), aboutBean.getAndroidKey());
        } else {
            clickedTextView = (TextView) v.findViewById(R.id.about_us_item_tv_right);
            this.showCopyMenu();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initAboutViews(){
        aboutContainer = (LinearLayout) this.findViewById(R.id.about_container_ll);
        TextView mTvVersion = (TextView) findViewById(R.id.tv_version);
        newVersionText = (TextView) findViewById(R.id.tv_new_version);
        updateVersionText = (TextView) findViewById(R.id.tv_update_version);
        RelativeLayout mRlxieyi = (RelativeLayout) findViewById(R.id.rl_xieyi);
        ImageView logoImg = (ImageView) findViewById(R.id.upload_log_img);
        logoImg.setOnClickListener(this);

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionCode goes in as text, since MessageFormat would group a number's digits
        // ("build10,203").
        mTvVersion.setText(MessageFormat.format("V{0} build{1}", versionName, String.valueOf(versionCode)));
        mRlxieyi.setOnClickListener(this);
        initUpdateDialogListener();
    }


    /**
     * 检查更新
     */
    private void checkUpdate() {
        // Only a result code of 0 updates the screen; other codes and errors leave the version
        // labels as laid out.
        new HttpRequest.Builder().setUrl(ApiUrls.initVersion).build().getJson(new ApiCallback<ResultData<AppUpdateInfo>>() {
            @Override
            public void onSuccess(ResultData<AppUpdateInfo> result, String raw, int statusCode) {
                if (result.getCode() == 0) {
                    updateInfo = result.getData();
                    showUpdateInfo();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    private void showUpdateInfo() {
        if (updateInfo == null) {return;}
        if (updateInfo.getNeedUpdate() == 0) { //不需要升级
            newVersionText.setText("已经是最新版本");
            updateVersionText.setVisibility(View.GONE);
        } else {
            // The update button is wired only in this branch, so onUpdateClicked runs only when
            // the need value is not 0.
            newVersionText.setText(MessageFormat.format("最新版V{0}",updateInfo.getVersion()));
            updateVersionText.setVisibility(View.VISIBLE);
            updateVersionText.setOnClickListener(v -> onUpdateClicked(v));
        }
    }

    //弹出更新提示框
    private void onUpdateClicked(View view) {
        // A need value other than 1 or 2 shows no dialog; the forced case passes an empty left
        // label instead of a cancel label.
        if (1 == updateInfo.getNeedUpdate()) { //可选升级
            DialogUtils.showTwoButtonDialog(context, "更新提示", updateInfo.getNewText(), "取消", "立即更新", dialogListener);
        } else if (2 == updateInfo.getNeedUpdate()) { //强制升级
            DialogUtils.showTwoButtonDialog(context, "更新提示", updateInfo.getNewText(),  "", "立即更新", dialogListener);
        }
    }

    //设置弹窗监听
    private void initUpdateDialogListener() {
        // A left press records the offered version in WarnUpdateStore, and a right press opens
        // UpdateAppDialog. updateInfo is read at press time, and it is already set then, because
        // the dialog can only be opened after the update info has arrived.
        dialogListener = new DialogUtils.DialogCallback() {
            @Override
            public void onLeftClick(DialogInterface dialog) {
                ToastUtil.show("如需更新，请前往“设置-关于我们”");
                WarnUpdateStore.saveWarnUpdateVersion(updateInfo.getVersion());
            }

            @Override
            public void onRightClick(DialogInterface  dialog, Editable text) {
                new UpdateAppDialog(context).show();
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_xieyi:
                DealActivity.start(this.getContext());
                break;
            case R.id.upload_log_img:
                onLogoClicked();
                break;
        }
    }

    public void showCopyMenu() {
        menuDialog = new BottomDialog(context);
        View.OnClickListener[] onClickListeners = new View.OnClickListener[]{copyClickListener};
        menuDialog.showButtons(new String[]{"复制"}, onClickListeners,  null);

    }

    public void copyToClipboard(String message) {
        // Below API 11 only the android.text ClipboardManager exists; newer levels use ClipData
        // with a plain-text label.
        if (android.os.Build.VERSION.SDK_INT < 11) {
            ClipboardManager cmb = (ClipboardManager) getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(message);
        } else {
            android.content.ClipboardManager cmb = (android.content.ClipboardManager) getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text label", message);
            cmb.setPrimaryClip(clip);

        }
        ToastUtil.makeToast("复制成功", Toast.LENGTH_SHORT).show();
    }

    private void onLogoClicked() {
        // Trace: taps one to four raise clickCount to 4, and each tap reschedules the reset; a
        // fifth tap within a second of the fourth sees 4 > 3 and uploads instead of counting.
        if(clickCount > 3) { //连续快速点击超过四次时上传日志
            //点击超过四次，上传日志。
            uploadLog();
            return;
        }
        //记录下点击次数
        clickCount = ++clickCount;
        // The pending reset is cancelled before a new one is posted, so the count clears only one
        // second after the last tap.
        if(resetTask != null){
            App.removeCallbacks(resetTask);
            resetTask = null;
        }
        resetTask = new ResetTask();
        App.postDelayed(resetTask, 1000); //1秒后将计数器归位
    }

    private void uploadLog() {
        if (uploading) {return;}
        uploading = true;
        ToastUtil.showCached("正在上传日志文件请稍等");
        LogUploader.upload();
    }

    /**
     * Posted by onLogoClicked one second after the latest tap, and does nothing but zero the
     * counter.
     */
    private final class ResetTask implements Runnable { //用于将计数归位

        @Override
        public void run() {
            clickCount = 0;
        }

    }
}

/*
 * Builds the settings screen as a list of rows from SettingItemFactory and handles taps on them:
 * account binding, cache clearing, app permission settings, feedback, about and logout. The rows
 * are removed and rebuilt on every onResume, so the cache size and the update dot on the about row
 * are recomputed each time the screen comes back to the front. Logout goes through a confirmation
 * dialog to UpdatePresenter, which reports back through onLoggedOut or onError, and both of those
 * can end the UserSession.
 */
package tv.telnevia.lark.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import tv.telnevia.lark.App;
import tv.telnevia.lark.R;
import tv.telnevia.lark.api.model.SettingBean;
import tv.telnevia.lark.common.BaseUIActivity;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.common.sound.CacheUtils;
import tv.telnevia.lark.common.sound.DialogUtils;
import tv.telnevia.lark.common.sound.PermissionUtils;
import tv.telnevia.lark.common.sound.PreferenceUtils;
import tv.telnevia.lark.common.view.LoadingDialog;
import tv.telnevia.lark.common.view.SwitchButton;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.data.DataManager;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.setting.item.SettingItemFactory;
import tv.telnevia.lark.setting.presenter.SettingContract;
import tv.telnevia.lark.setting.presenter.UpdatePresenter;
import tv.telnevia.lark.user.ReportUserActivity;
import tv.telnevia.lark.util.AppLinkOpener;

public class SettingActivity extends BaseUIActivity implements SettingContract.Callback {
    /**
     * Opens the settings screen with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    private LinearLayout container;
    private SettingItemFactory itemBuilder;
    /**
     * Kept so clearCache can reset the size text shown in this row.
     */
    private View cacheItem;
    /**
     * Holder of the about row, read by refreshUpdateDot and replaced on every rebuild.
     */
    private SettingItemFactory.ItemViews aboutHolder;
    /**
     * Both cache folders are read once in onCreate; the external one can be null when external
     * storage is unavailable, which clearCache and calcCacheSize check for.
     */
    private File internalCacheDir;
    private File externalCacheDir;
    private UpdatePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created before the layout. It reports back through onError and
        // onLoggedOut below.
        presenter = new UpdatePresenter(SettingActivity.this);
        internalCacheDir = getCacheDir();
        externalCacheDir = getExternalCacheDir();
        setContentView(R.layout.activity_setting);
        // Only creates the factory; the rows are added in onResume.
        initItemFactory();
    }

    @Override
    protected void initViews() {
        removeHandlerCallbacks();
        getToolbar().setVisibility(View.VISIBLE);
        getToolbar().setMiddleTitle(getString(R.string.settings));
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // Shows the logout error toast for every error; code 20000 also ends the local session.
        ToastUtil.showCached(getString(R.string.settings_log_out_error));

        if(20000 == errorCode){
            UserSession.logout();
        }
    }

    @Override
    public void onLoggedOut() {
        // Ends the local session once the presenter reports a completed logout.
        UserSession.logout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume so values changed elsewhere, such as the cache size or the
        // update flag, are current.
        buildSettingItems();
    }

    private void initItemFactory() {
        container = (LinearLayout) findViewById(R.id.set_linear_ly);
        itemBuilder = new SettingItemFactory(R.layout.set_item_relativelayout, container, context);
    }

    private void buildSettingItems() {
        // Skips building if the factory was not created in onCreate.
        if (itemBuilder == null) {
            return;
        }
        // Removes the previous rows first; without this each resume would add another full set.
        container.removeAllViews();
        SettingItemListener listener = new SettingItemListener();
        View accountBind = itemBuilder.createItemView(SettingItemFactory.SettingType.TypeBindAccount, listener,
                0, getString(R.string.settings_account_bind), "", getString(R.string.settings_bind_mobile_tips),
                R.drawable.ic_enter_arrow, false, false, false);
        // The right-hand text of this row is the current cache size from calcCacheSize.
        cacheItem = itemBuilder.createItemView(SettingItemFactory.SettingType.TypeCleanCache, listener,
                0, getString(R.string.settings_clear_cache), "", calcCacheSize(),
                R.drawable.ic_enter_arrow, false, false, false);
        View permission = itemBuilder.createItemView(SettingItemFactory.SettingType.TypePrivacy, listener,
                0, getString(R.string.permission_settings), "", "",
                R.drawable.ic_enter_arrow, false, false, false);
        View feedback = itemBuilder.createItemView(SettingItemFactory.SettingType.TypeFeedback, listener,
                0, getString(R.string.settings_feedback), "", "",
                R.drawable.ic_enter_arrow, false, false, false);
        // The installed version, e.g. versionName "2.1.0" shows as "V2.1.0".
        String version = "V" + AppUtils.getVersionName(getContext());
        View about = itemBuilder.createItemView(SettingItemFactory.SettingType.TypeAboutUs, listener,
                0, getString(R.string.settings_about_us), "", version,
                R.drawable.ic_enter_arrow, false, false, false);
        // The logout row has no title, arrow or icon; its label goes into the detail text, which
        // is centered below.
        View logout = itemBuilder.createItemView(SettingItemFactory.SettingType.TypeLogout, listener,
                0, "", getString(R.string.settings_log_out), "", 0, false, false, false);
        // One LayoutParams with a 10 dp top margin is shared by the bind, cache and logout rows;
        // the other rows keep their own.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) accountBind.getLayoutParams();
        lp.setMargins(0, AppUtils.dpToPx(10.0F),0,0);
        accountBind.setLayoutParams(lp);

        cacheItem.setLayoutParams(lp);
        logout.setLayoutParams(lp);
        //退出按钮设置到中间
        SettingItemFactory.ItemViews views = (SettingItemFactory.ItemViews) logout.getTag();
        // Centers the detail text in its RelativeLayout parent and sets it to 16 sp, so the logout
        // label sits in the middle of the row.
        RelativeLayout.LayoutParams detailLp = (RelativeLayout.LayoutParams) views.detailText.getLayoutParams();
        detailLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        views.detailText.setLayoutParams(detailLp);
        views.detailText.setTextSize(16f);
        container.addView(accountBind);
        container.addView(cacheItem);
        container.addView(permission);
        container.addView(feedback);
        container.addView(about);
        container.addView(logout);

        // The holder is the view tag set by the factory; refreshUpdateDot needs it assigned first.
        aboutHolder = (SettingItemFactory.ItemViews) about.getTag();
        refreshUpdateDot();
    }

    private void fetchSettingConfig() {
        // Runs when the feedback row is tapped; the fetched config is handed to
        // handleSettingConfig.
        DataManager.getInstance().getConfigSetting(
                settingBean -> handleSettingConfig(settingBean));
    }

    private void handleSettingConfig(SettingBean settingBean) {
        // Opens the link of each about entry whose type is 0, one after another if several match;
        // a null list opens nothing.
        if(settingBean.getAboutUs() != null) {
            for (int i = 0; i < settingBean.getAboutUs().size(); i++) {
                if (settingBean.getAboutUs().get(i).getType() == 0) {
                    SettingBean.AboutBean about = settingBean.getAboutUs().get(i);
                    AppLinkOpener.open(getContext(), about.getAndroidKey());
                }
            }
        }
    }

    private void confirmLogout() {
        // Only the right button logs out, through the presenter; the left button does nothing.
        DialogUtils.showStyledDialog(getContext(), null,
                getString(R.string.settings_log_out_content), getString(R.string.cancel),
                getString(R.string.settings_log_out_confirm), true, new DialogUtils.DialogCallback() {
                    @Override
                    public void onLeftClick(DialogInterface dialog) {
                    }

                    @Override
                    public void onRightClick(DialogInterface dialog, Editable textInfo) {
                        if(presenter != null){
                            presenter.logout();
                        }
                    }
                });
    }

    private void clearCache() {
        // Shows a loading dialog, deletes both cache folders, then sets the row text to 0KB and
        // shows a toast before closing the dialog, all on the thread that handled the tap.
        LoadingDialog.showLoading(getContext());
        if (internalCacheDir != null) {
            CacheUtils.deleteDirectory(internalCacheDir.toString());
        }
        if (externalCacheDir != null) {
            CacheUtils.deleteDirectory(externalCacheDir.toString());
        }
        try {
            if (internalCacheDir != null && externalCacheDir != null) {
                //获取两个路径后计算路径大小，
                CacheUtils.formatSize(CacheUtils.getDirSize(externalCacheDir) + CacheUtils.getDirSize(internalCacheDir));
            }
            // Looks up the size text inside the cache row by its id; if it is missing, neither the
            // text nor the toast changes.
            TextView cacheViewText = (TextView) cacheItem.findViewById(R.id.set_textview_right_title);
            if (cacheViewText != null) {
                cacheViewText.setText("0KB");
                ToastUtil.makeToast(getString(R.string.settings_clear_success), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception while sizing or updating is printed, and the loading dialog still
            // closes below.
            e.printStackTrace();
        }
        LoadingDialog.dismissLoading();
    }

    private String calcCacheSize() {
        String totalCache = "";
        try {
            // The size of both cache folders. Returns an empty string if sizing throws.
            totalCache = CacheUtils.formatSize(CacheUtils.getDirSize(internalCacheDir)
                    + (externalCacheDir == null ? 0 : CacheUtils.getDirSize(externalCacheDir)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalCache;
    }

    private void refreshUpdateDot() {
        // Reads the "system_update" preference; when true a red dot is drawn to the right of the
        // about title, otherwise the title's compound drawables are cleared.
        boolean needUpdate = PreferenceUtils.getBoolean(App.getAppContext(), "system_update");
        if (needUpdate) {
            Drawable drawable = aboutHolder.titleText.getContext()
                    .getResources()
                    .getDrawable(R.drawable.red_point_shape);
            // setCompoundDrawables draws a drawable only within its bounds, so they are set to its
            // minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            aboutHolder.titleText.setCompoundDrawables(null, null, drawable, null);
        } else {
            aboutHolder.titleText.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Calls AppUtils.refreshState on every change of a switch it is attached to, whatever the new
     * value.
     */
    private SwitchButton.CheckChangeListener switchListener = new SwitchButton.CheckChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            AppUtils.refreshState();
        }
    };

    /**
     * Dispatches taps by the SettingType each row was created with; types with no case fall to
     * default and do nothing.
     */
    public final class SettingItemListener implements SettingItemFactory.OnItemClickListener {
        @Override
        public void onItemClick(SettingItemFactory.SettingType settingType) {
            switch (settingType) {
                case TypeBindAccount:
                    //跳转绑定界面
                    Intent intent = new Intent(getContext(), AccountBindActivity.class);
                    startActivity(intent);
                    break;
                case TypeAddSingLead:
                    ReportUserActivity.start(getContext(), 10002893);
                    break;
                case TypePrivacy:
                    PermissionUtils.openAppSettings(getContext());
                    break;
                case TypeCleanCache:
                    clearCache();
                    break;
                case TypeAboutUs:
                    startActivity(new Intent(getContext(), AboutUsActivity.class));
                    break;
                case TypeFeedback:
                    // The feedback row opens no screen of its own; it fetches the config, and
                    // handleSettingConfig opens the about link of type 0.
                    fetchSettingConfig();
                    break;
                case TypeLogout:
                    confirmLogout();
                    break;
                default:
                    break;
            }
        }
    }
}

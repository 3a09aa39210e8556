/*
 * Shows a web page inside a pull-to-refresh frame, with a top bar of back, close, refresh and
 * share controls, and shares the page either with parameters the page supplies or with the
 * activity's own title, URL and a bundled launcher image. start packs the title, URL and a mode
 * flag into the intent. onCreate reads them, builds the top bar before the content views so the
 * buttons exist when web view callbacks fire, and then loads the URL. Taps on the bar and the
 * page's nav component run through the same onClick branches. Back navigation walks the web view
 * history before closing.
 */
package tv.telnevia.lark.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

import tv.telnevia.lark.R;
import tv.telnevia.lark.browser.view.WebViewUserInfo;
import tv.telnevia.lark.common.BaseUIActivity;
import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.common.sound.Logger;
import tv.telnevia.lark.common.sound.NetworkUtils;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.share.EventData;
import tv.telnevia.lark.share.ShareUtils;
import tv.telnevia.lark.view.RefreshHeader;
import tv.telnevia.lark.view.ShareDialog;

public class BrowserActivity extends BaseUIActivity implements View.OnClickListener {

    private static final String TAG = BrowserActivity.class.getSimpleName();
    /**
     * Stays null when the intent carries no URL; the null checks in refreshWebView, onResume,
     * onBackPressed and onDestroy then skip all web work.
     */
    protected WebViewUserInfo webView;
    private ProgressBar progressBar;
    private PtrClassicFrameLayout refreshLayout;
    private LinearLayout noDataView;
    private TextView titleView;
    private ImageView shareButton;
    private RelativeLayout refreshButton;
    private TextView closeButton;
    private RelativeLayout backButton;
    private String browserUrl;

    private final String logoFileName = "logo.png";
    /**
     * Starts as the intent title and is overwritten by each page title the web view reports, so
     * default sharing uses the latest page title.
     */
    private String title = "";
    /**
     * Empty until the first default share copies the title into it; that value is then kept for
     * later shares.
     */
    private String shareDesc = "";
    /**
     * While empty, default sharing writes the bundled logo to a file and shares that local path
     * instead of a remote image.
     */
    private String shareImageUrl = "";
    public boolean shareEnabled = false;
    private boolean initialized = false;
    /**
     * Created on the first showShareDialog call, reused after that, and cancelled in onDestroy.
     */
    private ShareDialog shareDialog;
    /**
     * Lets onResume skip the page notification on the resume that directly follows onCreate.
     */
    private boolean firstResume = true;

    /**
     * Opens the browser with mode 0.
     */
    public static void start(final Context context, String title, String url) {
        start(context, title, url, 0);
    }

    /**
     * The three extra keys must match the ones parseIntent reads back.
     */
    public static void start(final Context context, String title, String url, int from) {
        final Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("browser_title", title);
        intent.putExtra("browser_url", url);
        intent.putExtra("browser_from", from);
        context.startActivity(intent);
    }

    /**
     * 0 全部， 1 内容模式
     */
    private int browserFrom = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing before setContentView means no views or web view are created; onDestroy's null
        // checks then find nothing to release.
        if (!UserSession.isMkLoggedIn()) {
            finish();
            return;
        }
        this.context = this;
        // Must run before the init calls, because initTopBar reads title and browserFrom and
        // initWebView reads browserUrl.
        parseIntent();
        setContentView(R.layout.activity_browser);

        initTopBar();
        initContentViews();
    }

    @Override
    protected void initViews() {
        // In mode 1 this registers on the event bus instead of running the base initViews, so
        // onEventMainThread can toggle the share button.
        if (browserFrom == 1) {
            registerEventBus();
        } else {
            super.initViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the page it is active again when the user returns to the activity, but not on the
        // first resume, when the page has only just started loading.
        if (webView != null && !firstResume) {
            webView.notifyActiveH5();
        }
        firstResume = false;
    }

    /**
     * The refresh layout comes first because initWebView calls refreshWebView, which uses
     * noDataView and refreshLayout. The progress bar is shown after the load has started and is
     * hidden when the first page title arrives.
     */
    private void initContentViews() {
        initRefreshLayout();
        initWebView();
        initProgressBar();
        showProgress();
    }

    private void initProgressBar() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(getContext().getResources().getColor(R.color.color_cccccc), PorterDuff.Mode.SRC_IN);

        // The measured height is zero before the first layout pass. Posting waits for that pass,
        // so a frame measured at 1200 px gives a 1200 px progress bar.
        refreshLayout.post(() -> adjustProgressHeight());
    }

    private void adjustProgressHeight() {

        ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
        layoutParams.height = refreshLayout.getMeasuredHeight();
        progressBar.setLayoutParams(layoutParams);
    }

    private void initRefreshLayout() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_layout);
        refreshLayout.setPtrHandler(refreshHandler);
        RefreshHeader header = new RefreshHeader(context);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        noDataView = (LinearLayout) findViewById(R.id.no_date);
    }

    private void initWebView() {
        if (TextUtils.isEmpty(browserUrl)) {
            return;
        }

        this.webView = (WebViewUserInfo) findViewById(R.id.browser_web_view);
        this.webView.setListener(new WebViewUserInfo.TitleListener() {
            @Override
            public void onTitleChanged(final String pageTitle) {
                title = pageTitle;

                if (titleView != null) {
                    titleView.setText(title);
                }

                hideProgress();
            }

            @Override
            public void onPageStarted() {
            }
        });

        this.webView.setOnNavComponentClickListener(new WebViewUserInfo.NavComponentListener() {
            @Override
            public void goBack() {
                backButton.performClick();
            }

            @Override
            public void close() {
                closeButton.performClick();
            }

            @Override
            public void share() {
                shareButton.performClick();
            }

            @Override
            public void refresh() {
                refreshButton.performClick();
            }
        });

        refreshWebView();
    }

    private void showProgress() {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
    }

    private void refreshWebView() {
        if (webView == null) {
            return;
        }
        // With no network the empty view replaces the web view, and refreshComplete ends any
        // refresh indicator that is still running.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            webView.setVisibility(View.INVISIBLE);
            noDataView.setVisibility(View.VISIBLE);
            refreshLayout.refreshComplete();
        } else {
            webView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(browserUrl)) {
                webView.loadUrl(browserUrl);
            }
        }
    }

    private PtrHandler refreshHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Because this returns false, the pull gesture never starts a refresh, and
            // onRefreshBegin does not run from a pull.
            return false;
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            refreshWebView();
        }
    };

    private void parseIntent() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Without extras, title stays empty, browserUrl stays null (so no web view is set up)
            // and the mode stays 0. A missing title extra yields null, which the TextUtils.isEmpty
            // checks accept.
            title = getIntent().getStringExtra("browser_title");
            browserUrl = getIntent().getExtras().getString("browser_url");
            browserFrom = getIntent().getExtras().getInt("browser_from", 0);
        }
    }

    private void initTopBar() {
        View topView = findViewById(R.id.browser_topbar);
        titleView = (TextView) findViewById(R.id.top_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        shareButton = (ImageView) findViewById(R.id.top_img_share);
        shareButton.setOnClickListener(this);
        backButton = (RelativeLayout) findViewById(R.id.ib_back);
        refreshButton = (RelativeLayout) findViewById(R.id.rl_h5_topbar_refresh);
        closeButton = (TextView) findViewById(R.id.ib_close);
        // Refresh, close and share start hidden. setNavVisibility or a type 4 event is what
        // reveals them.
        refreshButton.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
        shareButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        if (browserFrom == 1) {
            topView.setVisibility(View.GONE);
        }
    }

    /**
     * When hidden is true, all five controls are hidden whatever the other flags say. Otherwise
     * each flag sets its own control, using INVISIBLE so the bar keeps its layout. For example,
     * (false, false, true, false, true, true) leaves only back and the title visible.
     */
    public void setNavVisibility(
            boolean hidden,
            boolean hideBack,
            boolean hideClose,
            boolean hideTitle,
            boolean hideShare,
            boolean hideRefresh
    ) {
        if (hidden) {
            backButton.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
            refreshButton.setVisibility(View.INVISIBLE);
        } else {
            if (backButton != null) {
                if (hideBack) {
                    backButton.setVisibility(View.INVISIBLE);
                } else {
                    backButton.setVisibility(View.VISIBLE);
                }
            }

            if (closeButton != null) {
                if (hideClose) {
                    closeButton.setVisibility(View.INVISIBLE);
                } else {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }

            if (titleView != null) {
                if (hideTitle) {
                    titleView.setVisibility(View.INVISIBLE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                }
            }

            if (shareButton != null) {
                if (hideShare) {
                    shareButton.setVisibility(View.INVISIBLE);
                } else {
                    shareButton.setVisibility(View.VISIBLE);
                }
            }

            if (refreshButton != null) {
                if (hideRefresh) {
                    refreshButton.setVisibility(View.INVISIBLE);
                } else {
                    refreshButton.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                // Steps back through the page history first and closes the activity only when no
                // history is left.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.ib_close:
                finish();
                break;
            case R.id.rl_h5_topbar_refresh:
                webView.reload();
                break;
            case R.id.top_img_share:
                showShareDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is shown only when AppUtils.isAvailable passes. Each call replaces the dialog's
     * listener with one that routes the chosen platform into shareToPlatform.
     */
    public void showShareDialog() {

        if (shareDialog == null) {
            shareDialog = new ShareDialog(context);
        }

        if (AppUtils.isAvailable(this)) {
            shareDialog.show();
            shareDialog.setShareListener(platform -> {
                shareToPlatform(platform);
            });
        }
    }

    private void shareToPlatform(String platform) {
        Logger.logInfo(TAG, "platform=" + platform);
        // if has params, using webview params
        webView.startShare(platform, (hashParams, hasParams) -> {
            shareWithOptions(platform, hashParams, hasParams);
        });
    }

    private void shareWithOptions(String platform, HashMap hashParams, boolean hasParams) {
        if (hasParams) {
            shareWithParams(platform, hashParams);
        } else {
            shareDefault(platform);
        }
    }

    /**
     * A title is required. An empty description falls back to the title, so title "News" with an
     * empty description shares "News" as both. Without a remote image, the saved logo path goes
     * through shareSimple; with one, the image URL goes through share with silent mode off.
     */
    private void shareDefault(String platform) {

        if (TextUtils.isEmpty(title)) {
            ToastUtil.showCached("标题为空，无法分享！");
            return;
        }
        if (TextUtils.isEmpty(shareDesc)) {
            shareDesc = title;
        }

        if (TextUtils.isEmpty(shareImageUrl)) {
            // 没有远程图片，使用默认logo
            String imagePath = saveLogo();
            if (TextUtils.isEmpty(imagePath)) {
                ToastUtil.showCached("图片为空，无法分享！");
                return;
            }

            EventData data =
                    new EventData.EventBuilder()
                            .setPlatform(platform)
                            .setTitle(title)
                            .setText(shareDesc)
                            .setImagePath(imagePath)
                            .setUrl(browserUrl)
                            .build();
            ShareUtils.shareSimple(data);
        } else {

            EventData data =
                    new EventData.EventBuilder()
                            .setPlatform(platform)
                            .setTitle(title)
                            .setText(shareDesc)
                            .setImageUrl(shareImageUrl)
                            .setUrl(browserUrl)
                            .setSilent(false)
                            .build();

            ShareUtils.share(data);
        }
    }

    /**
     * Returns an empty string when any step throws, which shareDefault turns into a toast. The
     * file is logo.png in the external storage root when storage is mounted and that root exists,
     * and in the app's internal files directory otherwise.
     */
    private String saveLogo() {
        // 保存分享用的logo图片
        String logoPath = "";
        try {
            String dirPath;
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())
                    && Environment.getExternalStorageDirectory().exists()) {
                dirPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/" + logoFileName;
            } else {
                dirPath = getApplicationContext().getFilesDir()
                        .getAbsolutePath() + "/" + logoFileName;
            }

            // 不进行重复的IO
            File file = new File(dirPath);
            // The icon is written only when the file is missing or empty (a write that failed). A
            // written file is reused as is.
            if (!file.exists() || file.length() == 0) {
                // The launcher drawable is decoded and written as a lossless PNG, so the quality
                // value of 100 has no effect on the output.
                file.createNewFile();
                // 做压缩处理
                Bitmap bitmap = BitmapFactory.decodeResource(
                        getResources(), R.drawable.ic_launcher);
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }

            // The path is recorded only after the write steps finish without throwing, so a failed
            // write still returns an empty string.
            logoPath = dirPath;
        } catch (final Throwable t) {
            t.printStackTrace();
        }
        return logoPath;
    }

    /**
     * Reads the keys title, desc, imgUrl and link from the page's map, and a missing key passes
     * null to the builder. Silent mode is on for this path, unlike the default path.
     */
    private void shareWithParams(String platform, HashMap<String, String> hashParams) {

        EventData data =
                new EventData.EventBuilder()
                        .setPlatform(platform)
                        .setTitle(hashParams.get("title"))
                        .setText(hashParams.get("desc"))
                        .setImageUrl(hashParams.get("imgUrl"))
                        .setUrl(hashParams.get("link"))
                        .setSilent(true)
                        .build();

        ShareUtils.share(data);
    }

    @Override
    protected void onDestroy() {
        // Detaching the web view from its parent before destroy, then nulling both the web view
        // and the dialog, releases them once the activity ends.
        super.onDestroy();
        if (this.webView != null) {
            if (this.webView.getParent() != null) {
                ((ViewGroup) this.webView.getParent()).removeView(this.webView);
            }
            this.webView.destroy();
            this.webView = null;
        }

        if (this.shareDialog != null) {
            shareDialog.cancel();
            shareDialog = null;
        }
    }

    /**
     * 事件监听
     */
    @Subscribe
    @Override
    public void onEventMainThread(EventBusKeyDefine.EventBusMsgData<Object> event) {

        // Only type 4 events are handled here. A data value of "0" shows the share button, "1"
        // hides it, and any other value leaves it unchanged.
        if (4 == event.getType()) {

            String js = event.getData().toString();

            if ("0".equals(js)) {
                shareButton.setVisibility(View.VISIBLE);
            } else if ("1".equals(js)) {
                shareButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards the result of a file picker that the page opened back to the web view.
        webView.handleFileChooserResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same history-first rule as the bar's back button.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}

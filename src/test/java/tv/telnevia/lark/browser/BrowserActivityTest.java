/*
 * Drives BrowserActivity under Robolectric against the StubServer that TestSupport starts. It
 * checks how the screen loads pages, routes links by scheme, answers the page's bridge messages,
 * runs its top bar and shares. Each test opens the browser the way another screen would, through
 * BrowserActivity.start. It then plays the page's part through the WebView's Robolectric shadow,
 * calling its clients and download listener directly and sending JSON to the larkBridgeNative
 * interface. Answers to the page are read back as the last JavaScript evaluated or the last URL
 * loaded. After any step that may post work to the main thread, the main looper is idled before
 * asserting.
 */
package tv.telnevia.lark.browser;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import io.rong.imlib.RongIMClient;

import tv.telnevia.lark.R;
import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.browser.view.WebViewUserInfo;
import tv.telnevia.lark.home.HomeActivity;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.user.ProfileActivity;

import static tv.telnevia.lark.TestSupport.lastToast;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * The Robolectric application. Its shadow records the activities the app starts, and tests pop
     * them in order with getNextStartedActivity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private String host;
    /**
     * The signed-in user, whose token and uid the bridge tests look for in the page's answers.
     */
    private MKUser user;

    @Before
    public void signIn() throws Exception {
        // TestSupport.server() starts the server on its first call and returns the same one
        // afterwards, so the port is known before signing in.
        host = "http://127.0.0.1:" + TestSupport.server().getPort() + "/";
        user = TestSupport.signIn("13800000002");
        RongIMClient.getInstance().disconnect();
    }

    @Test
    public void customerServiceOpensTheContactPageWithItsTopBar() throws Exception {
        // start only records the intent. next() then builds the home screen from that intent and
        // shows it.
        HomeActivity.start(app);
        HomeActivity home = (HomeActivity) TestSupport.next();
        home.findViewById(R.id.profile_customer_service_img).performClick();
        // Waits on the looper until the click has queued an activity start. peek leaves the start
        // in place for next() to consume.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        BrowserActivity browser = (BrowserActivity) TestSupport.next();
        ShadowWebView page = page(browser);
        // The contact page's address is built on the server's host.
        assertEquals(host + "static/contact.html", page.getLastLoadedUrl());

        // The page's title shows in the bar and ends the progress bar.
        page.getWebChromeClient().onReceivedTitle(view(browser), "联系我们");
        assertEquals("联系我们", ((TextView) browser.findViewById(R.id.top_title)).getText().toString());
        // The progress bar ends up GONE, so it takes no space in the bar.
        assertEquals(View.GONE, browser.findViewById(R.id.progress_bar).getVisibility());

        browser.findViewById(R.id.rl_h5_topbar_refresh).performClick();
        // The refresh button reloads the same page instead of loading a new URL.
        assertEquals(1, page.getReloadInvocations());
        // Back walks the page history first, then closes.
        page.setCanGoBack(true);
        browser.findViewById(R.id.ib_back).performClick();
        assertEquals(1, page.getGoBackInvocations());
        // While the page has history, back goes back one page and keeps the screen open.
        assertFalse(browser.isFinishing());
        page.setCanGoBack(false);
        browser.findViewById(R.id.ib_back).performClick();
        // With no page history left, the same button finishes the activity.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void offlineShowsTheNoDataViewAndALoggedOutUserGetsNoBrowser() {
        // A null active network is what the browser treats as offline.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        BrowserActivity browser = open("联系我们", host + "static/contact.html");
        assertEquals(View.VISIBLE, browser.findViewById(R.id.no_date).getVisibility());
        assertEquals(View.INVISIBLE, browser.findViewById(R.id.browser_web_view).getVisibility());
        // Offline, no URL is loaded at all; the web view is only hidden and the no-data view
        // shown.
        assertNull(page(browser).getLastLoadedUrl());
        browser.findViewById(R.id.ib_close).performClick();
        assertTrue(browser.isFinishing());

        UserSession.setMkLogin(false);
        // With the login flag cleared, the browser finishes itself as soon as it opens.
        assertTrue(open("联系我们", host + "static/contact.html").isFinishing());
    }

    @Test
    public void pageLinksGoWhereTheirSchemeSaysAndDownloadsToAnotherApp() {
        BrowserActivity browser = open("联系我们", host + "static/contact.html");
        WebViewClient client = page(browser).getWebViewClient();
        WebView view = view(browser);

        // A mktv jump with code 3 opens another BrowserActivity with the url parameter as its
        // browser_url extra, and returning true tells the WebView not to load the link itself.
        assertTrue(client.shouldOverrideUrlLoading(view, "mktv://jump/3/?url=" + host + "static/terms.html"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(host + "static/terms.html", next.getStringExtra("browser_url"));

        assertTrue(client.shouldOverrideUrlLoading(view, "file:///sdcard/song.mp3"));
        // A file link is handed to another app, with the link as the intent's data.
        assertEquals("file:///sdcard/song.mp3", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "h5game://refreshGold?gold=5&token=t"));
        assertTrue(client.shouldOverrideUrlLoading(view, "mktv://jump/5/?topic_id=7"));
        assertFalse(client.shouldOverrideUrlLoading(view, host + "static/terms.html"));
        // The h5game and jump-5 links return true but start nothing. The plain http link returns
        // false so the WebView loads it. The null shows that none of these three queued an
        // activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Without Alipay the user is offered its download page; with it, the page is handed over.
        assertTrue(client.shouldOverrideUrlLoading(view, "alipays://platformapi/startapp?appId=1"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's click handler may post to the main thread, so the looper is idled before
        // the started intent is read.
        shadowOf(getMainLooper()).idle();
        // With no app resolving alipays:, the positive button opens the download page taken from a
        // string resource.
        assertEquals(app.getString(R.string.alipay_download_url), shadowOf(app).getNextStartedActivity().getDataString());
        // Registering a ResolveInfo makes the package manager report an app for alipays:, so the
        // next call takes the hand-over path.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://")), new ResolveInfo());
        assertTrue(client.shouldOverrideUrlLoading(view, "alipays://platformapi/startapp?appId=1"));
        assertEquals("alipays://platformapi/startapp?appId=1", shadowOf(app).getNextStartedActivity().getDataString());
        // Handing the link over also finishes the browser.
        assertTrue(browser.isFinishing());

        // Only the URL and MIME type are given real values. The download is expected to reach the
        // system as an ACTION_VIEW of that URL.
        page(browser).getDownloadListener().onDownloadStart(host + "static/song.apk", "", "", "application/octet-stream", 1);
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(host + "static/song.apk", download.getDataString());
    }

    @Test
    public void aPageUploadGetsTheChosenImage() {
        BrowserActivity browser = open("联系我们", host + "static/contact.html");
        // A one-slot array, because the lambda can only capture an effectively final variable.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> upload = uris -> chosen[0] = uris;
        // With null chooser parameters, the browser starts its own picker for a result.
        page(browser).getWebChromeClient().onShowFileChooser(view(browser), upload, null);
        Intent chooser = shadowOf(browser).getNextStartedActivityForResult().intent;
        // The picker is a chooser whose wrapped intent asks for images.
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        Uri image = Uri.parse("content://media/external/images/1");
        shadowOf(browser).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(image));
        // Feeding the result back delivers the picked URI to the page's callback as a one-element
        // array.
        assertArrayEquals(new Uri[] {image}, chosen[0]);
    }

    @Test
    public void thePageReadsTheUserAndOpensProfilesThroughTheBridge() throws Exception {
        BrowserActivity browser = open("联系我们", host + "static/contact.html");
        ShadowWebView page = page(browser);
        // A page of the app's server asks for the token and the user and gets them back in its callbacks.
        sendFromPage(page, "{\"handlerName\":\"agSynCurrentUserToken\",\"callbackId\":\"js_1\"}");
        // The answer is JavaScript that calls LarkBridge._dispatch with the message's callback id
        // and the token.
        String answer = page.getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("LarkBridge._dispatch(") && answer.contains("\"js_1\"") && answer.contains(user.getToken()));
        sendFromPage(page, "{\"handlerName\":\"agSynCurrentUser\",\"callbackId\":\"js_2\"}");
        // The user goes back as JSON inside a quoted string, so its quotes arrive escaped: the
        // Java literal matches \"uid\": followed by the uid.
        assertTrue(page.getLastEvaluatedJavascript().contains("\\\"uid\\\":" + user.getUid()));

        // Once loaded, the page gets the bridge.
        page.getWebViewClient().onPageFinished(view(browser), page.getLastLoadedUrl());
        assertTrue(page.getLastEvaluatedJavascript().contains("window.LarkBridge = {"));

        // A profile is opened from a uid sent as JSON, by both handlers.
        sendFromPage(page, "{\"handlerName\":\"mkNavToUser\",\"data\":{\"uid\":10042}}");
        // profileUidStarted pops the started intent, so each handler's start is checked on its
        // own.
        assertEquals(10042, profileUidStarted());
        sendFromPage(page, "{\"handlerName\":\"agUserCenter\",\"data\":{\"uid\":10043}}");
        assertEquals(10043, profileUidStarted());

        // The user terms come from the app's server.
        sendFromPage(page, "{\"handlerName\":\"mkGotoUserTerms\"}");
        // The terms page loads in the same WebView, with no new activity.
        assertEquals(host + "static/terms.html", page.getLastLoadedUrl());
    }

    @Test
    public void aPageOfAnotherSiteGetsNeitherTheTokenNorTheUser() throws Exception {
        // A page off the server's host, opened with its own title.
        ShadowWebView page = page(open("活动", "https://example.org/event.html"));
        sendFromPage(page, "{\"handlerName\":\"agSynCurrentUserToken\",\"callbackId\":\"js_1\"}");
        String answer = page.getLastEvaluatedJavascript();
        // The callback id is still answered, so the page's callback runs, but without the token.
        assertTrue(answer, answer.contains("\"js_1\"") && !answer.contains(user.getToken()));
        sendFromPage(page, "{\"handlerName\":\"agAsynCurrentUser\",\"callbackId\":\"js_2\"}");
        answer = page.getLastEvaluatedJavascript();
        // The other user handler, agAsynCurrentUser, is answered as well, with no uid in the
        // answer.
        assertTrue(answer, answer.contains("\"js_2\"") && !answer.contains("uid"));
    }

    @Test
    public void thePageControlsTheTopBar() throws Exception {
        BrowserActivity browser = open("联系我们", host + "static/contact.html");
        ShadowWebView page = page(browser);

        // Flag "1" hides a control and "0" leaves it shown. Share, which the message does not
        // name, keeps its state. With a callback id, the answer carries statusBarHeight.
        sendFromPage(page, "{\"handlerName\":\"mkNavComponentHidden\",\"callbackId\":\"js_1\",\"data\":{\"close\":\"1\",\"refresh\":\"0\"}}");
        assertEquals(View.INVISIBLE, browser.findViewById(R.id.ib_close).getVisibility());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.rl_h5_topbar_refresh).getVisibility());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.top_img_share).getVisibility());
        assertTrue(page.getLastEvaluatedJavascript().contains("statusBarHeight"));
        sendFromPage(page, "{\"handlerName\":\"mkNavComponentHidden\",\"data\":{\"all\":\"1\"}}");
        // The all flag hides the title along with the other controls.
        assertEquals(View.INVISIBLE, browser.findViewById(R.id.top_title).getVisibility());

        // What the page sets as its title through androidObj shows in the bar.
        Object androidObj = page.getJavascriptInterface("androidObj");
        // The interface object's class is reached by reflection. The looper is idled after the
        // call, before the bar's title is read.
        androidObj.getClass().getMethod("getTitle", String.class).invoke(androidObj, "活动");
        shadowOf(getMainLooper()).idle();
        assertEquals("活动", ((TextView) browser.findViewById(R.id.top_title)).getText().toString());

        sendFromPage(page, "{\"handlerName\":\"mkNavClose\"}");
        // mkNavClose finishes the browser the way the close button does.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void sharingUsesThePagesShareDataOrItsTitleAndTheAppIcon() throws Exception {
        BrowserActivity browser = open("联系我们", host + "static/contact.html");
        ShadowWebView page = page(browser);
        Object androidObj = page.getJavascriptInterface("androidObj");

        // A page without share data: its title and the app's icon go to QQ.
        browser.findViewById(R.id.top_img_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_qq).performClick();
        // Choosing a target makes the app ask the page, through a javascript: URL, whether a
        // telneviaShare object exists, naming the target in the question.
        assertEquals("javascript:window.androidObj.shareDataStart(typeof(telneviaShare)==\"object\",'shareToQQ');", page.getLastLoadedUrl());
        // The test answers for the page with false. The app then shares the page's title and the
        // app icon, and its success toast follows after the looper runs.
        androidObj.getClass().getMethod("shareDataStart", boolean.class, String.class).invoke(androidObj, false, "shareToQQ");
        shadowOf(getMainLooper()).idle();
        assertEquals("分享成功", lastToast());

        // A page with share data for Moments: the app reads it back and shares it.
        ShadowToast.reset();
        browser.findViewById(R.id.top_img_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_moments).performClick();
        androidObj.getClass().getMethod("shareDataStart", boolean.class, String.class).invoke(androidObj, true, "shareToTimeline");
        shadowOf(getMainLooper()).idle();
        // With true, the app loads a URL that reads the target's fields from
        // telneviaShare.shareToTimeline and sends them to finalShareData.
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:window.androidObj.finalShareData(telneviaShare.shareToTimeline.link"));
        // The test answers for the page with a link, an image URL and two texts; the app then
        // shares them.
        androidObj.getClass().getMethod("finalShareData", String.class, String.class, String.class, String.class)
                .invoke(androidObj, host + "static/contact.html", host + "static/banner/1.png", "联系我们", "在线反馈");
        shadowOf(getMainLooper()).idle();
        assertEquals("分享成功", lastToast());
    }

    @Test
    public void aPageWithNoTitleIsNotShared() throws Exception {
        // An empty title is passed at opening. With no share data from the page, the title is what
        // the share would use.
        BrowserActivity browser = open("", host + "static/contact.html");
        browser.findViewById(R.id.top_img_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_weibo).performClick();
        Object androidObj = page(browser).getJavascriptInterface("androidObj");
        androidObj.getClass().getMethod("shareDataStart", boolean.class, String.class).invoke(androidObj, false, "shareToWeibo");
        shadowOf(getMainLooper()).idle();
        // The error toast comes instead of the success toast.
        assertEquals("标题为空，无法分享！", lastToast());
    }

    @Test
    public void comingBackTellsThePageAndThePageShowsOrHidesTheShareButton() throws Exception {
        // Started from a plain activity, and the browser is built through a controller so that it
        // can be paused and resumed.
        BrowserActivity.start(Robolectric.setupActivity(android.app.Activity.class), "联系我们", host + "static/contact.html");
        ActivityController<BrowserActivity> controller =
                Robolectric.buildActivity(BrowserActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ShadowWebView page = page(controller.get());
        // The first resume sends the page nothing.
        assertNull(page.getLastEvaluatedJavascript());
        controller.pause().resume();
        // Resuming again tells the page through an mkActiveH5Callback message.
        assertTrue(page.getLastEvaluatedJavascript().contains("\"handlerName\":\"mkActiveH5Callback\""));

        View share = controller.get().findViewById(R.id.top_img_share);
        sendFromPage(page, "{\"handlerName\":\"mkShareHidden\",\"data\":\"0\"}");
        assertEquals(View.VISIBLE, share.getVisibility());
        sendFromPage(page, "{\"handlerName\":\"mkShareHidden\",\"data\":\"1\"}");
        // Hiding uses INVISIBLE, so the button keeps its space in the bar.
        assertEquals(View.INVISIBLE, share.getVisibility());
    }

    /** Opens the browser as a screen of the app does. */
    private static BrowserActivity open(String title, String url) {
        // A plain activity is set up to act as the caller. next() builds the browser from the
        // intent that start queued.
        BrowserActivity.start(Robolectric.setupActivity(android.app.Activity.class), title, url);
        return (BrowserActivity) TestSupport.next();
    }

    private static WebView view(BrowserActivity browser) {
        // The web view id in the layout holds a WebViewUserInfo wrapper. Its getView returns the
        // WebView inside.
        return (WebView) ((WebViewUserInfo) browser.findViewById(R.id.browser_web_view)).getView();
    }

    private static ShadowWebView page(BrowserActivity browser) {
        // The shadow records loaded URLs, evaluated JavaScript, clients and JavaScript interfaces,
        // and lets the test set the back-history flag.
        return shadowOf(view(browser));
    }

    private int profileUidStarted() {
        // Pops the next started intent, requires it to open ProfileActivity, and returns its
        // profile_uid extra, or 0 when absent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("profile_uid", 0);
    }

    /** What the page's LarkBridge does: hands a JSON message to the app's JavaScript interface. */
    private static void sendFromPage(ShadowWebView page, String json) throws Exception {
        // The interface object is the one the browser registered under larkBridgeNative. Its send
        // method is called by reflection.
        Object nativeSide = page.getJavascriptInterface("larkBridgeNative");
        nativeSide.getClass().getMethod("send", String.class).invoke(nativeSide, json);
        // Idling runs whatever the handler posted to the main thread, so the answer or UI change
        // is in place before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }
}

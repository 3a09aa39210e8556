package tv.telnevia.lark.browser;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import tv.telnevia.lark.R;
import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.browser.view.WebViewUserInfo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    private String host;
    private MKUser user;

    @Before
    public void signIn() throws Exception {
        host = "http://127.0.0.1:" + TestSupport.server().getPort() + "/";
        user = TestSupport.signIn("13800000002");
    }

    @Test
    public void startOpensTheStandInPageAndThePageReachesTheApp() throws Exception {
        String page = host + "static/contact.html";
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserActivity.start(from, "联系我们", page);
        Intent intent = shadowOf(from).getNextStartedActivity();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();

        assertFalse(browser.isFinishing());
        assertEquals("联系我们", ((TextView) browser.findViewById(R.id.top_title)).getText().toString());
        WebViewUserInfo webView = browser.findViewById(R.id.browser_web_view);
        ShadowWebView shadow = shadowOf((android.webkit.WebView) webView.getView());
        assertEquals(page, shadow.getLastLoadedUrl());

        // The page asks for the token through the bridge and gets it back in its callback.
        sendFromPage(shadow, "{\"handlerName\":\"agSynCurrentUserToken\",\"callbackId\":\"js_1\"}");
        String answer = shadow.getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("LarkBridge._dispatch(") && answer.contains("\"js_1\"") && answer.contains(user.getToken()));

        // The user terms come from the app's server.
        sendFromPage(shadow, "{\"handlerName\":\"mkGotoUserTerms\"}");
        assertEquals(host + "static/terms.html", shadow.getLastLoadedUrl());
    }

    /** What the page's LarkBridge does: hands a JSON message to the app's JavaScript interface. */
    private void sendFromPage(ShadowWebView shadow, String json) throws Exception {
        Object nativeSide = shadow.getJavascriptInterface("larkBridgeNative");
        nativeSide.getClass().getMethod("send", String.class).invoke(nativeSide, json);
        shadowOf(getMainLooper()).idle();
    }
}

package tv.telnevia.lark.browser;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import tv.telnevia.lark.R;
import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.browser.view.WebViewUserInfo;
import tv.telnevia.lark.login.session.UserSession;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /** Every connection asked for to a host other than this machine; it is sent to a closed local port. */
    private static final List<URI> outside = Collections.synchronizedList(new ArrayList<>());
    private static ProxySelector before;

    private final OkHttpClient http = new OkHttpClient();
    private String host;
    private MKUser user;

    @BeforeClass
    public static void keepConnectionsOnThisMachine() {
        before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String h = uri.getHost();
                if ("127.0.0.1".equals(h) || "localhost".equals(h)) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                outside.add(uri);
                Proxy.Type type = "socket".equals(uri.getScheme()) ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
                return Collections.singletonList(new Proxy(type, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    @AfterClass
    public static void restoreProxySelector() {
        ProxySelector.setDefault(before);
    }

    /** Signs a phone user in on the stand-in server and stores it as the app's login does. */
    @Before
    public void signIn() throws Exception {
        host = "http://127.0.0.1:" + TestSupport.server().getPort() + "/";
        String phone = "13800000002";
        http.newCall(new Request.Builder().url(host + "v2/user/auth/captcha?phonenum=" + phone + "&ticket=t").build()).execute().close();
        String body = "{\"phonenum\":\"" + phone + "\",\"phone_captcha\":\"" + TestSupport.server().smsCode(phone) + "\"}";
        String reply = http.newCall(new Request.Builder().url(host + "v1/user/auth/login")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().body().string();
        JsonObject data = new JsonParser().parse(reply).getAsJsonObject().getAsJsonObject("data");
        user = MKUser.fromJson(data.toString());
        UserSession.saveUser(user);
        UserSession.setMkLogin(true);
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
        assertServed(page, "<title>联系我们</title>");

        // The page asks for the token through the bridge and gets it back in its callback.
        sendFromPage(shadow, "{\"handlerName\":\"agSynCurrentUserToken\",\"callbackId\":\"js_1\"}");
        String answer = shadow.getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("LarkBridge._dispatch(") && answer.contains("\"js_1\"") && answer.contains(user.getToken()));

        // The user terms come from this machine too.
        sendFromPage(shadow, "{\"handlerName\":\"mkGotoUserTerms\"}");
        assertEquals(host + "static/terms.html", shadow.getLastLoadedUrl());
        assertServed(shadow.getLastLoadedUrl(), "<title>用户协议</title>");

        assertTrue("asked for outside hosts: " + outside, outside.isEmpty());
    }

    /** What the page's LarkBridge does: hands a JSON message to the app's JavaScript interface. */
    private void sendFromPage(ShadowWebView shadow, String json) throws Exception {
        Object nativeSide = shadow.getJavascriptInterface("larkBridgeNative");
        nativeSide.getClass().getMethod("send", String.class).invoke(nativeSide, json);
        shadowOf(getMainLooper()).idle();
    }

    private void assertServed(String url, String text) throws IOException {
        try (Response r = http.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, r.code());
            assertTrue(r.body().string().contains(text));
        }
    }
}

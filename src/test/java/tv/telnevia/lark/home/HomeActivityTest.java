package tv.telnevia.lark.home;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.RongIMClient;

import tv.telnevia.lark.R;
import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.im.RongImManager;
import tv.telnevia.lark.login.SplashActivity;
import tv.telnevia.lark.login.session.UserSession;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private MKUser user;

    /** Signs a phone user in on the stand-in server and stores it as the app's login does. */
    @Before
    public void signIn() throws Exception {
        String host = "http://127.0.0.1:" + TestSupport.server().getPort() + "/";
        String phone = "13800000001";
        OkHttpClient http = new OkHttpClient();
        http.newCall(new Request.Builder().url(host + "v2/user/auth/captcha?phonenum=" + phone + "&ticket=t").build()).execute().close();
        String body = "{\"phonenum\":\"" + phone + "\",\"phone_captcha\":\"" + TestSupport.server().smsCode(phone) + "\"}";
        String reply = http.newCall(new Request.Builder().url(host + "v1/user/auth/login")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().body().string();
        JsonObject data = new JsonParser().parse(reply).getAsJsonObject().getAsJsonObject("data");
        user = MKUser.fromJson(data.toString());
        UserSession.saveUser(user);
        UserSession.setMkLogin(true);
        UserSession.clearToken();
        RongIMClient.getInstance().disconnect();
    }

    private HomeActivity openHomeFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    @Test
    public void homeShowsTheFirstPageOfBanners() throws Exception {
        HomeActivity home = openHomeFromSplash();
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.home_banner)).getChildAt(0);
        TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
    }

    @Test
    public void homeConnectsImAndShowsTheUnreadCount() throws Exception {
        HomeActivity home = openHomeFromSplash();
        TextView unread = home.findViewById(R.id.home_unread_txt);
        TestSupport.waitFor(() -> "未读消息 0".contentEquals(unread.getText()));
        assertEquals(true, RongImManager.getInstance().isConnected());
        assertEquals(String.valueOf(user.getUid()), AppUtils.getPreferences().getString("loginrongimid", ""));
    }

    @Test
    public void pushMessageShowsANotificationThatOpensSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("io.rong.push.intent.MESSAGE_ARRIVED").setPackage(app.getPackageName())
                .putExtra("senderName", "小明").putExtra("pushContent", "来一起唱歌吧"));
        shadowOf(getMainLooper()).idle();

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("小明", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("来一起唱歌吧", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        shown.get(0).contentIntent.send();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

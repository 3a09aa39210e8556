/*
 * Robolectric tests of the home screen for a signed-in user: its banner, the chat connection with
 * the unread count, push notifications, a game-type entry and the embedded profile. Each screen
 * test opens home through HomeActivity.start and takes the created activity from TestSupport.next.
 * The chat client is disconnected before each test, so a connection seen later was made by home
 * itself. The push test never opens home and works through a broadcast alone.
 */
package tv.telnevia.lark.home;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.RongIMClient;

import tv.telnevia.lark.R;
import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.game.SpecialTypeActivity;
import tv.telnevia.lark.game.model.GameRoomBean;
import tv.telnevia.lark.im.RongImManager;
import tv.telnevia.lark.login.SplashActivity;
import tv.telnevia.lark.user.UserProfileFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private MKUser user;

    @Before
    public void signIn() throws Exception {
        user = TestSupport.signIn("13800000001");
        // Disconnecting here makes the isConnected check below prove that home connected on its
        // own.
        RongIMClient.getInstance().disconnect();
    }

    private HomeActivity openHome() {
        HomeActivity.start(RuntimeEnvironment.getApplication());
        // HomeActivity.start only queues the start; TestSupport.next returns the activity it
        // created.
        return (HomeActivity) TestSupport.next();
    }

    @Test
    public void homeShowsTheFirstPageOfBanners() throws Exception {
        HomeActivity home = openHome();
        // The banner's first child is its ViewPager; its adapter arrives after loading, hence the
        // wait for three pages.
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.home_banner)).getChildAt(0);
        TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
    }

    @Test
    public void homeConnectsImAndShowsTheUnreadCount() throws Exception {
        HomeActivity home = openHome();
        TextView unread = home.findViewById(R.id.home_unread_txt);
        // The unread label is filled in only after the chat client connects and reports a count,
        // so it is awaited.
        TestSupport.waitFor(() -> "未读消息 0".contentEquals(unread.getText()));
        assertEquals(true, RongImManager.getInstance().isConnected());
        // The chat login id is kept in preferences under "loginrongimid" as the uid in string
        // form.
        assertEquals(String.valueOf(user.getUid()), AppUtils.getPreferences().getString("loginrongimid", ""));
    }

    @Test
    public void pushMessageShowsANotificationThatOpensSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the package limits the broadcast to the app's own receivers; senderName and
        // pushContent become the notification's title and text.
        app.sendBroadcast(new Intent("io.rong.push.intent.MESSAGE_ARRIVED").setPackage(app.getPackageName())
                .putExtra("senderName", "小明").putExtra("pushContent", "来一起唱歌吧"));
        // Draining the main looper lets the receiver run and post its notification before the
        // checks.
        shadowOf(getMainLooper()).idle();

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("小明", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("来一起唱歌吧", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Sending the content intent starts the splash screen rather than home.
        shown.get(0).contentIntent.send();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gameEntriesOpenTheListOfTheirType() {
        HomeActivity home = openHome();
        home.findViewById(R.id.home_segue_txt).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SpecialTypeActivity.class.getName(), next.getComponent().getClassName());
        // The entry passes its game type in the special_type extra.
        assertEquals(GameRoomBean.TYPE_SEGUE, next.getIntExtra("special_type", -1));
    }

    @Test
    public void homeHostsTheUsersOwnProfile() {
        HomeActivity home = openHome();
        Fragment profile = home.getSupportFragmentManager().findFragmentById(R.id.home_profile_layout);
        assertTrue(profile instanceof UserProfileFragment);
        // The profile fragment gets the signed-in user's uid as its profile_uid argument.
        assertEquals(user.getUid(), profile.getArguments().getInt("profile_uid"));
        // The settings button shows only on the viewer's own profile.
        assertEquals(View.VISIBLE, profile.getView().findViewById(R.id.profile_setting_img).getVisibility());
    }
}

/*
 * Runs the app's launch under Robolectric twice, once with no stored user and once after
 * TestSupport.signIn, and checks which activity SplashActivity starts. start builds and shows the
 * splash and waits on the main looper until it finishes. It then builds the started activity
 * through TestSupport.next and draws both screens.
 */
package tv.telnevia.lark;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.telnevia.lark.home.HomeActivity;
import tv.telnevia.lark.login.LoginActivity;
import tv.telnevia.lark.login.SplashActivity;

import static org.junit.Assert.assertTrue;

/**
 * The program's start: SplashActivity routes to the login screen or, with a stored user, to the
 * home screen. Each screen reached is drawn under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensLoginWhenNoUserIsStored() throws Exception {
        TestSupport.server();
        assertTrue(start("start_no_user") instanceof LoginActivity);
    }

    @Test
    public void opensHomeWhenAUserIsStored() throws Exception {
        TestSupport.signIn("13800000001");
        assertTrue(start("start_user") instanceof HomeActivity);
    }

    private Activity start(String name) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.drawScreen(splash, name + "_1_splash");
        TestSupport.waitFor(splash::isFinishing);
        Activity next = TestSupport.next();
        // The condition is already true, so this runs one 20 ms looper slice so that the new
        // screen's posted work runs before it is drawn.
        TestSupport.waitFor(() -> true);
        // Files are named like start_user_2_HomeActivity.
        TestSupport.drawScreen(next, name + "_2_" + next.getClass().getSimpleName());
        return next;
    }
}

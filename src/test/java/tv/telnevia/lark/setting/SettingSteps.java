package tv.telnevia.lark.setting;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import tv.telnevia.lark.R;
import tv.telnevia.lark.home.HomeActivity;
import tv.telnevia.lark.login.SplashActivity;
import tv.telnevia.lark.setting.item.SettingItemFactory;

import static tv.telnevia.lark.TestSupport.lastToast;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Steps from the program's start to the settings screens, shared by the settings tests. */
final class SettingSteps {
    static final int BIND = 0, CACHE = 1, PERMISSION = 2, FEEDBACK = 3, ABOUT = 4, LOGOUT = 5;

    /** Creates and shows the next started activity of this class (others before it are skipped). */
    static <T extends Activity> T open(Class<T> cls) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                T a = Robolectric.buildActivity(cls, i).setup().get();
                shadowOf(getMainLooper()).idle();
                return a;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    /** From SplashActivity, a user signed in: home, then the settings button of the own profile. */
    static SettingActivity openSettings() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        HomeActivity home = open(HomeActivity.class);
        home.getSupportFragmentManager().findFragmentById(R.id.home_profile_layout).getView()
                .findViewById(R.id.profile_setting_img).performClick();
        return open(SettingActivity.class);
    }

    /** The views of row i of a settings list (the settings or the account screen). */
    static SettingItemFactory.ItemViews row(LinearLayout rows, int i) {
        return (SettingItemFactory.ItemViews) rows.getChildAt(i).getTag();
    }
}

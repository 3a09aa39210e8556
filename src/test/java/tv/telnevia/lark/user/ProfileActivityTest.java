/*
 * Robolectric tests for ProfileActivity showing another user's profile. Before each test a fresh
 * owner is signed in and seeded on the stub server with two banner photos and two recordGame
 * entries, and then a fixed second account is signed in. open() launches the page through
 * ProfileActivity.start, takes the started instance from TestSupport.next(), and polls until the
 * nick, a two-page banner and the follow button have all arrived. The tests then check the header
 * figures, what back does while the image viewer is open, how photo likes are batched, and the
 * follow flow with its confirm dialog. The static find helper is also used by SearchActivityTest.
 */
package tv.telnevia.lark.user;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.github.ielse.imagewatcher.ImageWatcher;

import tv.telnevia.lark.R;
import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.api.model.MKUser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    /**
     * Static, so it survives JUnit's new instance per test: the first test signs in a number
     * ending 10, the next one 11, and so on, so no two tests share an owner.
     */
    private static int owners;
    private MKUser owner;

    @Before
    public void signIn() throws Exception {
        // Appending the incremented int keeps every number eleven digits long while the counter
        // stays between 10 and 99.
        owner = TestSupport.signIn("138000007" + (10 + owners++));
        // The port is only known at run time, so the photo addresses are built against the stub
        // server itself.
        String host = "http://127.0.0.1:" + TestSupport.server().getPort() + "/static/banner/";
        TestSupport.server().addPhoto(owner.getUid(), host + "1.png");
        TestSupport.server().addPhoto(owner.getUid(), host + "2.png");
        TestSupport.server().recordGame(owner.getUid(), 1, 3, 2);
        TestSupport.server().recordGame(owner.getUid(), 4, 1, 0);
        // This later sign-in comes after the seeding, and the tests expect the follow button,
        // which is only offered to a viewer who is not the owner.
        TestSupport.signIn("13800000702");
    }

    /**
     * Nick, photos and follow status arrive separately, so all three are awaited before any
     * assertion reads the header.
     */
    private ProfileActivity open() throws Exception {
        // start needs a Context, so a plain Activity built through setup() serves as the launcher.
        ProfileActivity.start(Robolectric.buildActivity(android.app.Activity.class).setup().get(), owner.getUid());
        ProfileActivity profile = (ProfileActivity) TestSupport.next();
        TestSupport.waitFor(() -> text(profile, R.id.profile_header_nick_txt).equals(owner.getNick())
                && banner(profile).getAdapter().getCount() == 2 && followShown(profile));
        return profile;
    }

    static String text(android.app.Activity a, int id) {
        TextView t = a.findViewById(id);
        // Returns "" when the view is not there yet, so the equals in a polling predicate cannot
        // throw a NullPointerException.
        return t == null ? "" : t.getText().toString();
    }

    /** The follow button shows once the follow status has come. */
    static boolean followShown(android.app.Activity a) {
        // Checks only visibility; the button's label is asserted by the tests themselves.
        return a.findViewById(R.id.profile_header_attention_txt).getVisibility() == View.VISIBLE;
    }

    private static ViewPager banner(android.app.Activity a) {
        return a.findViewById(R.id.profile_header_banner);
    }

    @Test
    public void profileShowsTheUserAndItsPhotosAndBackClosesTheViewerFirst() throws Exception {
        ProfileActivity profile = open();
        // The expected prefix uses a full-width colon, not an ASCII one.
        assertEquals("ID：" + owner.getUid(), text(profile, R.id.profile_header_uid_txt));
        assertEquals("+ 关注", text(profile, R.id.profile_header_attention_txt));
        // The like count shown is the first photo's, and it starts at 0.
        assertEquals("0", text(profile, R.id.profile_header_zan_txt));
        assertEquals("1", text(profile, R.id.profile_header_champion_txt));
        assertEquals("0", text(profile, R.id.profile_header_runner_up_txt));
        // Three header fields are joined with spaces so that one assertion compares the figures
        // produced by the seeded game records.
        assertEquals("2 4 2", text(profile, R.id.profile_header_games_txt) + " " + text(profile, R.id.profile_header_gets_txt)
                + " " + text(profile, R.id.profile_header_success_txt));

        ((ViewGroup) banner(profile)).getChildAt(0).performClick();
        // The viewer is found by its type through the whole decor view rather than by an id.
        ImageWatcher watcher = find(profile.getWindow().getDecorView(), ImageWatcher.class);
        assertTrue(watcher != null && watcher.isShowing());
        // The first back only closes the viewer and leaves the activity running; only the second
        // back finishes it.
        profile.onBackPressed();
        assertFalse(watcher.isShowing());
        assertFalse(profile.isFinishing());
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void backClosesAPageThatHasNoViewerYet() {
        // Without a uid nothing loads, so the image viewer never comes.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void likesAreSentTogetherAndTheCountShownIsTheServers() throws Exception {
        ProfileActivity profile = open();
        // Three taps on the first photo, which is the current banner page.
        for (int i = 0; i < 3; i++) {
            profile.findViewById(R.id.profile_header_zan_ly).performClick();
        }
        // The count goes up on screen at once, before anything has been sent.
        assertEquals("3", text(profile, R.id.profile_header_zan_txt));
        // At once two taps on the second photo: the first photo's waiting taps still go out.
        banner(profile).setCurrentItem(1);
        for (int i = 0; i < 2; i++) {
            profile.findViewById(R.id.profile_header_zan_ly).performClick();
        }
        // After moving to the second photo the count starts again, so two taps show 2.
        assertEquals("2", text(profile, R.id.profile_header_zan_txt));
        // The taps go out together 1.5 s after the last one.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        Thread.sleep(1000);
        // A new page reads its counts from the server, so seeing 3 proves that the first photo's
        // waiting taps were sent too.
        ProfileActivity again = open();
        TestSupport.waitFor(() -> text(again, R.id.profile_header_zan_txt).equals("3"));
        // The second photo has its own count.
        banner(again).setCurrentItem(1);
        assertEquals("2", text(again, R.id.profile_header_zan_txt));
    }

    @Test
    public void followAndUnfollowAfterConfirming() throws Exception {
        ProfileActivity profile = open();
        // The first tap follows at once without a dialog, and the fans count rises to 1.
        profile.findViewById(R.id.profile_header_attention_txt).performClick();
        TestSupport.waitFor(() -> text(profile, R.id.profile_header_attention_txt).equals("已关注"));
        assertEquals("1", text(profile, R.id.profile_header_fans_count_txt));

        // When already following, a tap opens a confirm dialog; the latest shown dialog is that
        // one.
        profile.findViewById(R.id.profile_header_attention_txt).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定不再关注TA吗？", ((TextView) confirm.findViewById(R.id.dialog_info_text2)).getText().toString());
        // The right button confirms; the label and fans count then return to their earlier values.
        confirm.findViewById(R.id.dialog_btn_right).performClick();
        TestSupport.waitFor(() -> text(profile, R.id.profile_header_attention_txt).equals("+ 关注"));
        assertEquals("0", text(profile, R.id.profile_header_fans_count_txt));
    }

    /**
     * Depth-first pre-order search that checks the root itself first and returns the first match
     * of the given type, or null when none is found.
     */
    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

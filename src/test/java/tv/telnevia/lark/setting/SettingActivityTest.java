/*
 * Tests the settings rows for a signed-in user: the cache size and clearing it, the permission and
 * feedback intents, the version on the about row, and logging out after confirmation. Rows are
 * addressed by the index constants in SettingSteps and their views read through each row's tag.
 */
package tv.telnevia.lark.setting;

import android.content.Intent;
import android.provider.Settings;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import tv.telnevia.lark.R;
import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.browser.BrowserActivity;
import tv.telnevia.lark.login.LoginActivity;
import tv.telnevia.lark.login.session.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static tv.telnevia.lark.setting.SettingSteps.*;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void rowsClearTheCacheAndOpenTheirScreens() throws Exception {
        TestSupport.signIn("13800000021");
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img/1.bin");
        cached.getParentFile().mkdirs();
        // A 3072-byte file makes the cache 3072 / 1024 = 3.00 KB, the size the cache row should
        // show.
        Files.write(cached.toPath(), new byte[3072]);
        SettingActivity settings = openSettings();
        LinearLayout rows = settings.findViewById(R.id.set_linear_ly);

        assertEquals("3.00KB", row(rows, CACHE).rightTitleText.getText().toString());
        // Clearing happens within the click: the file is gone and the row reads 0KB right after
        // it.
        rows.getChildAt(CACHE).performClick();
        assertFalse(cached.exists());
        assertEquals("0KB", row(rows, CACHE).rightTitleText.getText().toString());

        rows.getChildAt(PERMISSION).performClick();
        // The permission row opens the system's application details settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        rows.getChildAt(FEEDBACK).performClick();
        // The feedback link is started after an asynchronous step; peek waits without taking the
        // intent off the queue.
        TestSupport.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent link = shadowOf(settings).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + TestSupport.server().getPort() + "/static/contact.html", link.getStringExtra("browser_url"));

        assertEquals("V1.0.0", row(rows, ABOUT).rightTitleText.getText().toString());
        rows.getChildAt(ABOUT).performClick();
        open(AboutUsActivity.class);
    }

    @Test
    public void logOutEndsTheSessionAndOpensLogin() throws Exception {
        MKUser user = TestSupport.signIn("13800000022");
        LinearLayout rows = openSettings().findViewById(R.id.set_linear_ly);
        rows.getChildAt(LOGOUT).performClick();
        // The right button of the confirmation dialog confirms the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();

        TestSupport.waitFor(() -> !UserSession.isMkLoggedIn());
        open(LoginActivity.class);
        // Checks that the server ended the token's session too, not only the local one.
        assertFalse(TestSupport.server().isSignedIn(user.getToken()));
    }
}

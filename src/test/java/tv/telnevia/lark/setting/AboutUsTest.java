/*
 * Tests the about screen reached from settings: the version check against the stub server's latest
 * version, declining or accepting the update offer, a forced update, the contact rows, the
 * agreement screen and the upload of a crash trace. Each test signs in with its own number and
 * goes through SettingSteps to the about row. The second test changes the server's latest version
 * and puts 9.9.9 back in a finally block, because the first test expects that version.
 */
package tv.telnevia.lark.setting;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import tv.telnevia.lark.R;
import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.stubserver.StubServer;
import tv.telnevia.lark.view.UpdateAppDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.telnevia.lark.setting.SettingSteps.*;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    /**
     * Clicking the ABOUT row starts AboutUsActivity; open then builds it from that started intent.
     */
    private static AboutUsActivity openAbout() {
        ((LinearLayout) openSettings().findViewById(R.id.set_linear_ly)).getChildAt(ABOUT).performClick();
        return open(AboutUsActivity.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void updateCheckOffersTheNewerVersion() throws Exception {
        TestSupport.signIn("13800000051");
        AboutUsActivity about = openAbout();
        // The installed version is shown at once, while the newer-version label appears only after
        // the server answers, so it is polled.
        assertEquals("V1.0.0 build1", text(about.getWindow().getDecorView(), R.id.tv_version));
        TestSupport.waitFor(() -> "最新版V9.9.9".equals(text(about.getWindow().getDecorView(), R.id.tv_new_version)));

        // Declining stores the version; the settings list still shows the installed one.
        about.findViewById(R.id.tv_update_version).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("取消", text(offer.getWindow().getDecorView(), R.id.dialog_btn_left));
        offer.findViewById(R.id.dialog_btn_left).performClick();
        // Declining with the left button stores the offered version under WarnUpdateVersion in
        // preferences.
        assertEquals("9.9.9", AppUtils.getPreferences().getString("WarnUpdateVersion", ""));
        // A freshly built settings screen still shows the installed version in the about row after
        // declining.
        LinearLayout rows = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.set_linear_ly);
        assertEquals("V1.0.0", row(rows, ABOUT).rightTitleText.getText().toString());

        about.findViewById(R.id.tv_update_version).performClick();
        // The right button accepts, which leaves an UpdateAppDialog as the latest dialog, showing.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateAppDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void updateCheckFollowsTheServersVersion() throws Exception {
        TestSupport.signIn("13800000052");
        try {
            // A server version equal to the installed 1.0.0 makes the screen report it is current
            // and hide the update button.
            TestSupport.server().setLatestVersion("1.0.0", false);
            AboutUsActivity current = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
            TestSupport.waitFor(() -> "已经是最新版本".equals(text(current.getWindow().getDecorView(), R.id.tv_new_version)));
            assertEquals(View.GONE, current.findViewById(R.id.tv_update_version).getVisibility());

            // A forced update offers no way to decline.
            TestSupport.server().setLatestVersion("1.0.1", true);
            AboutUsActivity forced = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
            TestSupport.waitFor(() -> "最新版V1.0.1".equals(text(forced.getWindow().getDecorView(), R.id.tv_new_version)));
            forced.findViewById(R.id.tv_update_version).performClick();
            assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left).getVisibility());
        } finally {
            // Restores the default even when an assertion fails, since
            // updateCheckOffersTheNewerVersion expects 9.9.9.
            TestSupport.server().setLatestVersion("9.9.9", false);
        }
    }

    @Test
    public void aboutRowsAgreementAndLogUpload() throws Exception {
        TestSupport.signIn("13800000053");
        AboutUsActivity about = openAbout();
        LinearLayout rows = about.findViewById(R.id.about_container_ll);
        // The rows are filled from a server reply, so the test waits until both exist.
        TestSupport.waitFor(() -> rows.getChildCount() == 2);

        rows.getChildAt(0).performClick();
        Intent link = shadowOf(about).getNextStartedActivity();
        // The first row opens a browser intent whose URL is the stub server's contact page on its
        // port.
        assertEquals("http://127.0.0.1:" + TestSupport.server().getPort() + "/static/contact.html", link.getStringExtra("browser_url"));
        rows.getChildAt(1).performClick();
        // The second row opens a dialog whose first button copies the support address to the
        // clipboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_1).performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@lark.invalid", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        about.findViewById(R.id.rl_xieyi).performClick();
        open(DealActivity.class);

        File log = new File(Environment.getExternalStorageDirectory(), "lark/log/crash1.trace");
        log.getParentFile().mkdirs();
        // nanoTime makes the trace text unique, so a report from another test cannot satisfy the
        // wait below.
        String trace = "java.lang.IllegalStateException: about test " + System.nanoTime();
        Files.write(log.toPath(), trace.getBytes(StandardCharsets.UTF_8));
        // After five taps on the log icon the trace file's text is expected at the server as an
        // error report with exactly that message.
        for (int tap = 0; tap < 5; tap++) {
            about.findViewById(R.id.upload_log_img).performClick();
        }
        StubServer server = TestSupport.server();
        TestSupport.waitFor(() -> server.errorReports().stream().anyMatch(r -> r.msg.equals(trace)));
    }
}

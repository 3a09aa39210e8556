/*
 * Robolectric tests of two login-screen links, built with the LoginSteps helpers open and started.
 * One taps the agreement link and checks that the opened page shows the agreement title and text.
 * The other leaves phone login and replays its result to the login screen, which then shows a
 * snackbar whose action opens the stub server's contact page.
 */
package tv.telnevia.lark.login;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import tv.telnevia.lark.R;
import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.setting.DealActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.telnevia.lark.login.LoginSteps.*;

@RunWith(RobolectricTestRunner.class)
public class AgreementAndContactTest {

    @Test
    public void agreementShowsItsText() {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.txt_user_agreement).performClick();
        // started gives the intent the tap launched, and open builds the activity from it.
        DealActivity deal = open(DealActivity.class, started(DealActivity.class));

        assertEquals("用户协议", deal.getToolbar().getMiddleTitle().getText().toString());
        String text = ((TextView) deal.findViewById(R.id.deal_content_txt)).getText().toString();
        assertTrue(text.startsWith("欢迎使用Lark"));
    }

    @Test
    public void contactUsOpensTheAboutLink() throws Exception {
        // The stub server's port makes the expected contact URL.
        String base = "http://127.0.0.1:" + TestSupport.server().getPort() + "/";
        LoginActivity login = open(LoginActivity.class, null);
        // Leaving phone login brings the help prompt.
        login.findViewById(R.id.txt_login_phone).performClick();
        Intent phone = started(LoginPhoneActivity.class);
        LoginPhoneActivity p = open(LoginPhoneActivity.class, phone);
        p.finish(); // what back does on the number page (Robolectric's back press skips the override)
        // Hands the phone screen's result code back to the login screen in place of the real
        // return.
        shadowOf(login).receiveResult(phone, shadowOf(p).getResultCode(), null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The snackbar is attached to the window's decor view, so its action is looked up there.
        TextView action = (TextView) login.getWindow().getDecorView().findViewById(R.id.snackbar_action);
        assertEquals("联系我们", action.getText().toString());
        action.performClick();
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(base + "static/contact.html", view.getDataString());
    }
}

/*
 * Drives phone-number login against a stub server under Robolectric. Each test walks from the
 * login screen to the SMS code page through the shared LoginSteps helpers, then types a code or
 * number and checks session state, toasts, started activities or the server's error reports. The
 * server handle from setUp supplies the SMS code it sent for each number, so a test can enter the
 * right code or derive a wrong one.
 */
package tv.telnevia.lark.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import tv.telnevia.lark.R;
import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.home.HomeActivity;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.telnevia.lark.login.LoginSteps.*;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    /**
     * Set before each test from TestSupport; read for the SMS code sent to a number and for the
     * error reports the app posted.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    private static LoginActivity loginScreen() {
        // A null intent builds LoginActivity as if launched without extras, and open idles the
        // main looper so its start-up work has run.
        return open(LoginActivity.class, null);
    }

    @Test
    public void phoneLoginOpensHome() throws Exception {
        LoginActivity login = loginScreen();
        LoginPhoneActivity p = toCodePage(login, "13800001111");
        TextView resend = (TextView) p.findViewById(R.id.resent_txt);
        // Advancing the looper clock by one second lets the resend countdown tick once, so the
        // label reads 59 seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重发", resend.getText().toString());
        assertEquals(View.VISIBLE, resend.getVisibility());

        ((EditText) p.findViewById(R.id.enter_code_edt)).setText(server.smsCode("13800001111"));
        tap(p.findViewById(R.id.enter_code_ly));
        // Login finishes off the main thread, so the test polls the session, then idles the looper
        // to run posted UI work such as starting home.
        TestSupport.waitFor(UserSession::isMkLoggedIn);
        shadowOf(getMainLooper()).idle();

        // started skips other started intents and fails if HomeActivity was never started.
        started(HomeActivity.class);
        assertTrue(p.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals("13800001111", UserSession.getLastLoginPhone());
        // Phone login stores bind source 0; the third-party test expects 1 for WeChat and 2 for
        // QQ.
        assertEquals(0, UserSession.loadUser().getBinds().get(0).getId_source());
    }

    @Test
    public void wrongCodeShowsServerMessage() throws Exception {
        LoginPhoneActivity p = toCodePage(loginScreen(), "13800002222");
        // Picks whichever fixed code differs from the real one, so the entry is always wrong: a
        // real 0000 gives 1111, anything else gives 0000.
        String wrong = server.smsCode("13800002222").equals("0000") ? "1111" : "0000";
        ((EditText) p.findViewById(R.id.enter_code_edt)).setText(wrong);
        tap(p.findViewById(R.id.enter_code_ly));

        assertToast("验证码错误");
        assertFalse(UserSession.isMkLoggedIn());
        assertFalse(p.isFinishing());
        // The wrong-code message also reaches the stub server as an error report, polled for here.
        TestSupport.waitFor(() -> server.errorReports().stream().anyMatch(r -> r.msg.contains("验证码错误")));
    }

    @Test
    public void incompleteNumberIsRefused() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.txt_login_phone).performClick();
        LoginPhoneActivity p = open(LoginPhoneActivity.class, started(LoginPhoneActivity.class));
        EditText phone = (EditText) p.findViewById(R.id.enter_phone_edt);
        // Ten digits, one short of a full number; the field groups them 3-4-3 as they are typed.
        phone.setText("1380000333");
        assertEquals("138 0000 333", phone.getText().toString());
        tap(p.findViewById(R.id.enter_phone_ly));

        // The next button stays disabled for an incomplete number, so the tap opens no captcha and
        // no dialog exists.
        assertFalse(p.findViewById(R.id.enter_phone_ib).isEnabled());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void debugServerFillsInTheCode() throws Exception {
        // With server type "0" in preferences the app fills the code field itself once the code is
        // sent; the wait below compares it with the server's code.
        AppUtils.getPreferences().edit().putString("server_type", "0").commit();
        LoginPhoneActivity p = toCodePage(loginScreen(), "13800004444");
        EditText code = (EditText) p.findViewById(R.id.enter_code_edt);

        TestSupport.waitFor(() -> server.smsCode("13800004444").equals(code.getText().toString()));
        // A filled code field enables the confirm button.
        assertTrue(p.findViewById(R.id.enter_code_ib).isEnabled());
    }
}

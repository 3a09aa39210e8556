package tv.telnevia.lark.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tv.telnevia.lark.R;
import tv.telnevia.lark.TestSupport;

import static tv.telnevia.lark.TestSupport.lastToast;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps a person takes on the login screens, shared by the login tests. */
final class LoginSteps {
    private static long lastTap;

    /** The next started activity of this class (others before it are skipped). */
    static Intent started(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    /** Taps a login button; the app drops a tap within 1 s (real time) of the one before. */
    static void tap(View v) throws InterruptedException {
        long wait = 1050 - (System.currentTimeMillis() - lastTap);
        if (wait > 0) {
            Thread.sleep(wait);
        }
        v.performClick();
        lastTap = System.currentTimeMillis();
        shadowOf(getMainLooper()).idle();
    }

    /** From a fresh login screen: phone login, enter the number, pass the captcha; returns the phone screen on the code page. */
    static LoginPhoneActivity toCodePage(LoginActivity login, String phone) throws Exception {
        login.findViewById(R.id.txt_login_phone).performClick();
        LoginPhoneActivity p = open(LoginPhoneActivity.class, started(LoginPhoneActivity.class));
        ((EditText) p.findViewById(R.id.enter_phone_edt)).setText(phone);
        tap(p.findViewById(R.id.enter_phone_ly));
        Dialog captcha = ShadowDialog.getLatestDialog();
        String shown = ((TextView) captcha.findViewById(R.id.captcha_code_txt)).getText().toString();
        ((EditText) captcha.findViewById(R.id.captcha_input_edt)).setText(shown);
        captcha.findViewById(R.id.captcha_ok_btn).performClick();
        shadowOf(getMainLooper()).idle();
        // The loading dialog shown while the SMS code is sent goes when the reply arrives.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing());
        assertEquals("验证码已发送至 " + phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7),
                ((TextView) p.findViewById(R.id.current_phone_txt)).getText().toString());
        return p;
    }

    static void assertToast(String text) throws InterruptedException {
        TestSupport.waitFor(() -> text.equals(lastToast()));
        assertEquals(text, lastToast());
    }
}

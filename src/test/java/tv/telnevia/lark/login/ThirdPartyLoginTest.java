/*
 * Logs in with the WeChat and then the QQ button in one test and checks that each stores a user
 * with a token and the expected first bind source, 1 for WeChat and 2 for QQ.
 */
package tv.telnevia.lark.login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.telnevia.lark.R;
import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.home.HomeActivity;
import tv.telnevia.lark.login.session.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.telnevia.lark.login.LoginSteps.*;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    /** Taps the button, waits for the login to be stored and home to open; returns the stored user's bind type. */
    private static int loginWith(int buttonId) throws Exception {
        // Logout starts LoginActivity, which the next line takes from the started intents; it also
        // clears the session left by the previous call.
        UserSession.logout();
        LoginActivity login = open(LoginActivity.class, started(LoginActivity.class));
        login.findViewById(buttonId).performClick();
        // Waits for both the stored session and the finishing login screen, as either alone does
        // not show the flow ended.
        TestSupport.waitFor(() -> UserSession.isMkLoggedIn() && login.isFinishing());
        started(HomeActivity.class);
        MKUser user = UserSession.loadUser();
        assertTrue(user.getToken().length() > 0);
        return user.getBinds().get(0).getId_source();
    }

    @Test
    public void wechatAndQqLoginOpenHome() throws Exception {
        // Called for its effect only, so the stub server exists before the buttons send requests.
        TestSupport.server();
        assertEquals(1, loginWith(R.id.txt_login_wechat));
        assertEquals(2, loginWith(R.id.txt_login_qq));
    }
}

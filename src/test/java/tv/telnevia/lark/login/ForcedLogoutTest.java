/*
 * Robolectric test of a forced logout: a user with a token the server does not know is stored and
 * marked logged in, a screen is opened, and an IM-token request is sent with empty callbacks. The
 * outcome is judged only by side effects: the login screen started with forceLogout, a toast, the
 * login flag cleared, the stored user removed and an error report mentioning 20000 on the server.
 */
package tv.telnevia.lark.login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.setting.DealActivity;
import tv.telnevia.lark.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.telnevia.lark.login.LoginSteps.*;

@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {

    @Test
    public void code20000LogsOutToLoginScreen() throws Exception {
        StubServer server = TestSupport.server();
        // A stored user whose token the server does not know (e.g. signed in elsewhere since).
        UserSession.clearToken();
        UserSession.saveUser(MKUser.fromJson("{\"uid\":1,\"token\":\"stale\",\"binds\":[]}"));
        UserSession.setMkLogin(true);
        open(DealActivity.class, null);

        // Both callbacks are empty; the logout is driven by the request layer, not by this caller.
        new HttpRequest.Builder().setUrl(ApiUrls.imToken).build().getJson(new ApiCallback<ResultData<Object>>() {
            @Override
            public void onSuccess(ResultData<Object> body, String raw, int code) {
            }

            @Override
            public void onError(int code, String error) {
            }
        });

        // Logout runs on the reply's thread and opens the login screen last.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(started(LoginActivity.class).getBooleanExtra("forceLogout", false));
        assertToast("登录已失效，请重新登录");
        assertFalse(UserSession.isMkLoggedIn());
        // Logout also empties the stored user under the "MKUser" preference key.
        assertEquals("", AppUtils.getPreferences().getString("MKUser", ""));
        // The server collects error reports; one whose message contains 20000 is awaited because
        // it arrives asynchronously.
        TestSupport.waitFor(() -> server.errorReports().stream().anyMatch(r -> r.msg.contains("20000")));
    }
}

/*
 * Tests the account binding screen: binding QQ and WeChat through ShareSDK, the refusal when a
 * WeChat account already belongs to another user, and binding a phone through captcha, SMS code
 * and a result handed back to the bind screen. openAccountBind reaches the screen via settings and
 * stores the activity and its row list in fields that state and bindAndWait read. Outcomes are
 * checked as the list of bind sources on the stored user, where phone is 0, WeChat 1 and QQ 2.
 */
package tv.telnevia.lark.setting;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.ShareSDK;

import tv.telnevia.lark.R;
import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.account.PhoneBindActivity;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.login.session.UserSession;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.telnevia.lark.TestSupport.lastToast;
import static tv.telnevia.lark.setting.SettingSteps.*;

@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {
    /**
     * Row positions in the bind list, not bind sources: the QQ row binds source 2 and the WeChat
     * row source 1.
     */
    private static final int PHONE = 0, QQ = 1, WECHAT = 2;

    private AccountBindActivity bindScreen;
    private LinearLayout rows;

    private void openAccountBind() {
        ((LinearLayout) openSettings().findViewById(R.id.set_linear_ly)).getChildAt(BIND).performClick();
        bindScreen = open(AccountBindActivity.class);
        rows = bindScreen.findViewById(R.id.llyt_account_bind);
    }

    /**
     * The ShareSDK stand-in keeps one QQ and one WeChat account per run: the device gets new ones that
     * no user holds yet, and leaves none bound here to other tests.
     */
    @Before
    @After
    public void newThirdPartyAccounts() throws Exception {
        // The map is read by reflection as a private static field; if the library renamed it,
        // getDeclaredField would throw and every test would fail in setup.
        Field platforms = ShareSDK.class.getDeclaredField("PLATFORMS");
        platforms.setAccessible(true);
        ((Map<?, ?>) platforms.get(null)).clear();
    }

    private String state(int row) {
        // The action button's text is the row's bind state, such as the bind or bound label.
        return row(rows, row).actionButton.getText().toString();
    }

    private void bindAndWait(int row) throws InterruptedException {
        rows.getChildAt(row).performClick();
        // Binding completes asynchronously, so the test polls until the button shows the bound
        // label.
        TestSupport.waitFor(() -> "已绑定".equals(state(row)));
    }

    @Test
    public void qqAndWechatBindThroughShareSdk() throws Exception {
        TestSupport.signIn("13800000031");
        openAccountBind();
        // The phone row masks the middle four digits: 13800000031 shows as 138****0031.
        assertEquals("138****0031", row(rows, PHONE).rightTitleText.getText().toString());
        assertEquals("绑定", state(QQ));
        assertEquals("绑定", state(WECHAT));

        bindAndWait(QQ);
        bindAndWait(WECHAT);
        // Kept on the stored user and at the server: signing in again brings all three binds.
        assertEquals("[0, 2, 1]", sources(UserSession.loadUser()));
        // signIn returns the user from a new server sign-in, so the same list proves the server
        // kept the binds in order.
        assertEquals("[0, 2, 1]", sources(TestSupport.signIn("13800000031")));
    }

    @Test
    public void anAccountBoundToAnotherUserShowsTheDialog() throws Exception {
        TestSupport.signIn("13800000032");
        openAccountBind();
        // The map is cleared only before and after the whole test, so the second user below gets
        // the same WeChat account the first one bound.
        bindAndWait(WECHAT);

        TestSupport.signIn("13800000033");
        openAccountBind();
        rows.getChildAt(WECHAT).performClick();
        // The latest dialog may first be another one, so the test waits for the one holding the
        // info text.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_text2) != null);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("绑定失败,该账号已被注册", ((TextView) refused.findViewById(R.id.dialog_info_text2)).getText().toString());
        assertEquals("绑定", state(WECHAT));
        // The refused bind leaves only the phone bind on the second user.
        assertEquals("[0]", sources(UserSession.loadUser()));
    }

    @Test
    public void phoneBindsWithItsSmsCodeAndShowsOnReturn() throws Exception {
        // Signed in through WeChat only, so the phone row is unbound and starts PhoneBindActivity
        // for a result.
        TestSupport.signInWithWechat("wx-phone-bind");
        openAccountBind();
        rows.getChildAt(PHONE).performClick();
        ShadowActivity.IntentForResult request = shadowOf(bindScreen).getNextStartedActivityForResult();
        // The activity is built from the requested intent by hand; its result is passed back
        // through receiveResult further down.
        ActivityController<PhoneBindActivity> controller = Robolectric.buildActivity(PhoneBindActivity.class, request.intent).setup();
        PhoneBindActivity phoneBind = controller.get();
        EditText phone = phoneBind.findViewById(R.id.et_phone);
        EditText code = phoneBind.findViewById(R.id.et_phone_code);
        Button send = phoneBind.findViewById(R.id.bt_send_msg_code);

        // The code's own check refuses a short number.
        phone.setText("1390000");
        send.performClick();
        assertEquals("手机号格式错误", lastToast());

        // A cancelled captcha leaves the button for another try.
        phone.setText("13900000041");
        send.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.captcha_cancel_btn).performClick();
        assertTrue(send.isEnabled());

        send.performClick();
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.captcha_input_edt))
                .setText(((TextView) captcha.findViewById(R.id.captcha_code_txt)).getText());
        captcha.findViewById(R.id.captcha_ok_btn).performClick();
        // Once the code is sent the button shows a countdown and stays disabled while it runs.
        TestSupport.waitFor(() -> "59s".contentEquals(send.getText()));
        assertFalse(send.isEnabled());

        // A short code is sent as typed; the server refuses it.
        code.setText("12");
        phoneBind.findViewById(R.id.bt_bind).performClick();
        TestSupport.waitFor(() -> "手机验证码错误".equals(lastToast()));

        code.setText(TestSupport.server().smsCode("13900000041"));
        phoneBind.findViewById(R.id.bt_bind).performClick();
        TestSupport.waitFor(phoneBind::isFinishing);
        // Robolectric does not deliver a result between separately built activities, so the result
        // code and intent are handed to the bind screen here.
        shadowOf(bindScreen).receiveResult(request.intent, shadowOf(phoneBind).getResultCode(), shadowOf(phoneBind).getResultIntent());
        assertEquals("139****0041", row(rows, PHONE).rightTitleText.getText().toString());
        // The phone bind is added after the existing WeChat bind, giving [1, 0].
        assertEquals("[1, 0]", sources(UserSession.loadUser()));
        // Destroys the bind activity and runs pending main-looper tasks so nothing it posted is
        // left queued.
        controller.destroy();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Bind sources in stored order, formatted by List.toString, for example "[0, 2, 1]".
     */
    private static String sources(MKUser user) {
        List<Integer> sources = new ArrayList<>();
        for (MKUser.BindsBean bind : user.getBinds()) {
            sources.add(bind.getId_source());
        }
        return sources.toString();
    }
}

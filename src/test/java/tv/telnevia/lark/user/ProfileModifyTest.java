package tv.telnevia.lark.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.LocalDate;
import java.time.Period;

import tv.telnevia.lark.R;
import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.home.HomeActivity;
import tv.telnevia.lark.login.session.UserSession;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Editing one's own profile, from the home screen's profile through ProfileModifyActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProfileModifyTest {
    private static int phones;
    private MKUser user;
    private HomeActivity home;

    @Before
    public void signIn() throws Exception {
        user = TestSupport.signIn("1380000" + String.format("%04d", 2000 + phones++));
    }

    /** Home, the own profile's edit button, and the form once it has loaded the user. */
    private ProfileModifyActivity openForm() throws Exception {
        HomeActivity.start(RuntimeEnvironment.getApplication());
        home = (HomeActivity) TestSupport.next();
        home.findViewById(R.id.profile_edit_info_txt).performClick();
        ProfileModifyActivity form = (ProfileModifyActivity) TestSupport.next();
        TestSupport.waitFor(() -> row(form, 0).getText().toString().equals(user.getNick()));
        return form;
    }

    /** The detail text of row i: 0 name, 1 sex, 2 birthday, 3 place. */
    private static TextView row(Activity form, int i) {
        return ((LinearLayout) form.findViewById(R.id.set_linear_layout)).getChildAt(i).findViewById(R.id.set_textview_detail);
    }

    private static void tap(Activity form, int i) {
        ((LinearLayout) form.findViewById(R.id.set_linear_layout)).getChildAt(i).performClick();
    }

    /** Taps row i of the form, and opens the edit screen that it starts for a result. */
    private static EditInfoActivity edit(ProfileModifyActivity form, int i) {
        tap(form, i);
        return Robolectric.buildActivity(EditInfoActivity.class, shadowOf(form).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** Taps save on the edit screen, waits for it to close and hands its result to the form. */
    private static void save(ProfileModifyActivity form, EditInfoActivity edit) throws Exception {
        edit.findViewById(R.id.txt_right_title).performClick();
        TestSupport.waitFor(edit::isFinishing);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, shadowOf(edit).getResultCode(), null);
    }

    private static Dialog picker() throws Exception {
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Column i of a picker dialog: its bar, a line, then the row of wheels. */
    private static NumberPicker wheel(Dialog picker, int i) {
        ViewGroup root = (ViewGroup) picker.findViewById(android.R.id.content);
        return (NumberPicker) ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(2)).getChildAt(i);
    }

    /** Turns a wheel as a finger does, telling its listener. */
    private static void turn(NumberPicker wheel, int index) {
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal", ClassParameter.from(int.class, index), ClassParameter.from(boolean.class, true));
    }

    private static void confirm(Dialog picker) {
        ViewGroup root = (ViewGroup) picker.findViewById(android.R.id.content);
        ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
    }

    @Test
    public void nameIsEditedAndShownOnTheFormAndProfile() throws Exception {
        ProfileModifyActivity form = openForm();
        EditInfoActivity edit = edit(form, 0);
        EditText text = edit.findViewById(R.id.et_inf);
        assertEquals(user.getNick(), text.getText().toString());
        text.setText("小云雀");
        save(form, edit);

        TestSupport.waitFor(() -> "小云雀".contentEquals(row(form, 0).getText()));
        assertEquals("小云雀", UserSession.loadUser().getNick());
        TextView profileNick = home.findViewById(R.id.profile_header_nick_txt);
        TestSupport.waitFor(() -> "小云雀".contentEquals(profileNick.getText()));
    }

    @Test
    public void editScreenRefusesAnEmptyNameAndKeepsTheWholeLimit() throws Exception {
        EditInfoActivity nick = Robolectric.buildActivity(EditInfoActivity.class,
                EditInfoActivity.newIntent(RuntimeEnvironment.getApplication(), 11, "一二三四五六七八九十甲乙丙")).setup().get();
        EditText text = nick.findViewById(R.id.et_inf);
        assertEquals("一二三四五六七八九十甲乙", text.getText().toString());
        assertEquals("12/12", ((TextView) nick.findViewById(R.id.tv_len_count)).getText().toString());

        text.setText("  ");
        nick.findViewById(R.id.txt_right_title).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("请输入信息", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        assertFalse(nick.isFinishing());
    }

    @Test
    public void introductionIsSaved() throws Exception {
        EditInfoActivity intro = Robolectric.buildActivity(EditInfoActivity.class,
                EditInfoActivity.newIntent(RuntimeEnvironment.getApplication(), 13, "")).setup().get();
        ((EditText) intro.findViewById(R.id.et_inf)).setText("爱唱歌");
        intro.findViewById(R.id.txt_right_title).performClick();
        TestSupport.waitFor(intro::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        assertEquals("爱唱歌", UserSession.loadUser().getIntroduction());
    }

    @Test
    public void sexIsSavedAndPreselectedNextTime() throws Exception {
        ProfileModifyActivity form = openForm();
        EditInfoActivity edit = edit(form, 1);
        assertEquals(View.GONE, edit.findViewById(R.id.female_Selected).getVisibility());
        edit.findViewById(R.id.rl_selectFemale).performClick();
        save(form, edit);
        TestSupport.waitFor(() -> "女".contentEquals(row(form, 1).getText()));

        edit = edit(form, 1);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.female_Selected).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.male_Selected).getVisibility());
    }

    @Test
    public void birthdayIsPickedSavedAndShownAndTheWheelsStopAtToday() throws Exception {
        ProfileModifyActivity form = openForm();
        tap(form, 2);
        Dialog dates = picker();
        turn(wheel(dates, 0), 1990 - 1949);
        turn(wheel(dates, 1), 3 - 1);
        turn(wheel(dates, 2), 15 - 1);
        confirm(dates);
        int age = Period.between(LocalDate.of(1990, 3, 15), LocalDate.now()).getYears();
        TestSupport.waitFor(() -> ("双鱼座 " + age + "岁").contentEquals(row(form, 2).getText()));
        assertEquals("19900315", UserSession.loadUser().getBirthDay());

        // Opened again on the saved date, a later year is kept; a date past today goes back to today.
        tap(form, 2);
        dates = picker();
        turn(wheel(dates, 0), 1991 - 1949);
        assertEquals(1991 - 1949, wheel(dates, 0).getValue());
        turn(wheel(dates, 1), 12 - 1);
        turn(wheel(dates, 2), 31 - 1);
        turn(wheel(dates, 0), LocalDate.now().getYear() + 1 - 1949);
        assertEquals(LocalDate.now().getYear() - 1949, wheel(dates, 0).getValue());
        assertEquals(LocalDate.now().getMonthValue() - 1, wheel(dates, 1).getValue());
    }

    @Test
    public void placeIsPickedFromTheCityListSavedAndShown() throws Exception {
        ProfileModifyActivity form = openForm();
        tap(form, 3);
        Dialog places = picker();
        assertEquals(View.GONE, wheel(places, 2).getVisibility());
        confirm(places);

        TestSupport.waitFor(() -> "广州市".contentEquals(row(form, 3).getText()));
        assertEquals("广州市", UserSession.loadUser().getLocation());
    }
}

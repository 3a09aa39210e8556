/*
 * Tests for editing one's own profile, from the home screen's edit button into
 * ProfileModifyActivity. Each test signs in a new account and grants storage and camera
 * permissions, and openForm waits until the name row shows the user's nick. Name and sex rows open
 * EditInfoActivity for a result: the test builds that screen from the form's peeked intent, taps
 * save, and then hands the result back to the form itself. Birthday and place use a picker dialog
 * whose NumberPicker wheels are reached by child index and turned through reflection. The
 * five-slot photo wall is read by the centre colour of each ImageView; pick answers the image
 * selector with a single-colour PNG, drag plays a long press and move, and profile opens
 * ProfileActivity to check what was saved.
 */
package tv.telnevia.lark.user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;

import tv.telnevia.lark.R;
import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.home.HomeActivity;
import tv.telnevia.lark.login.session.UserSession;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Editing one's own profile, from the home screen's profile through ProfileModifyActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProfileModifyTest {
    /**
     * Each test gets its own account: String.format("%04d", 2000) gives "2000", so the first
     * number is 13800002000, the next 13800002001.
     */
    private static int phones;
    private MKUser user;
    private HomeActivity home;

    @Before
    public void signIn() throws Exception {
        user = TestSupport.signIn("1380000" + String.format("%04d", 2000 + phones++));
        // Granting these on the application lets the photo paths reach the picker and not stop at
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Home, the own profile's edit button, and the form once it has loaded the user. */
    private ProfileModifyActivity openForm() throws Exception {
        HomeActivity.start(RuntimeEnvironment.getApplication());
        home = (HomeActivity) TestSupport.next();
        home.findViewById(R.id.profile_edit_info_txt).performClick();
        ProfileModifyActivity form = (ProfileModifyActivity) TestSupport.next();
        // Waiting for the nick in row 0 makes sure the form has the user loaded before any row is
        // edited.
        TestSupport.waitFor(() -> row(form, 0).getText().toString().equals(user.getNick()));
        return form;
    }

    /** The detail text of row i: 0 name, 1 sex, 2 birthday, 3 place. */
    private static TextView row(Activity form, int i) {
        // Rows are direct children of set_linear_layout in their on-screen order, so inserting a
        // row would shift every index the tests use.
        return ((LinearLayout) form.findViewById(R.id.set_linear_layout)).getChildAt(i).findViewById(R.id.set_textview_detail);
    }

    private static void tap(Activity form, int i) {
        ((LinearLayout) form.findViewById(R.id.set_linear_layout)).getChildAt(i).performClick();
    }

    /** Taps row i of the form, and opens the edit screen that it starts for a result. */
    private static EditInfoActivity edit(ProfileModifyActivity form, int i) {
        tap(form, i);
        // peek leaves the started intent in the queue, so save() can later take it with getNext
        // and pass it to receiveResult.
        return Robolectric.buildActivity(EditInfoActivity.class, shadowOf(form).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** Taps save on the edit screen, waits for it to close and hands its result to the form. */
    private static void save(ProfileModifyActivity form, EditInfoActivity edit) throws Exception {
        edit.findViewById(R.id.txt_right_title).performClick();
        // Saving can wait on the server, so the screen is polled until it finishes.
        TestSupport.waitFor(edit::isFinishing);
        // Results are not delivered between separately built activities, so the form gets the edit
        // screen's code here, with null data.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, shadowOf(edit).getResultCode(), null);
    }

    private static Dialog picker() throws Exception {
        // The dialog may appear only after data loads, so this waits until one is showing.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Column i of a picker dialog: its bar, a line, then the row of wheels. */
    private static NumberPicker wheel(Dialog picker, int i) {
        ViewGroup root = (ViewGroup) picker.findViewById(android.R.id.content);
        // Content's first child holds the bar at index 0, a line at 1 and the row of wheels at 2;
        // the wheel is child i of that row.
        return (NumberPicker) ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(2)).getChildAt(i);
    }

    /** Turns a wheel as a finger does, telling its listener. */
    private static void turn(NumberPicker wheel, int index) {
        // Public setValue does not notify the value-change listener, whereas the private
        // setValueInternal with true does, as a real scroll would.
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal", ClassParameter.from(int.class, index), ClassParameter.from(boolean.class, true));
    }

    /**
     * Child 1 of the bar, which is child 0 of the dialog's root, is the confirm button.
     */
    private static void confirm(Dialog picker) {
        ViewGroup root = (ViewGroup) picker.findViewById(android.R.id.content);
        ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
    }

    @Test
    public void nameIsEditedAndShownOnTheFormAndProfile() throws Exception {
        ProfileModifyActivity form = openForm();
        EditInfoActivity edit = edit(form, 0);
        EditText text = edit.findViewById(R.id.et_inf);
        // The edit screen starts filled with the current nick.
        assertEquals(user.getNick(), text.getText().toString());
        text.setText("小云雀");
        save(form, edit);

        TestSupport.waitFor(() -> "小云雀".contentEquals(row(form, 0).getText()));
        // The new name also reaches the locally stored session user.
        assertEquals("小云雀", UserSession.loadUser().getNick());
        TextView profileNick = home.findViewById(R.id.profile_header_nick_txt);
        // The home screen's own profile header follows the change as well.
        TestSupport.waitFor(() -> "小云雀".contentEquals(profileNick.getText()));
    }

    @Test
    public void editScreenRefusesAnEmptyNameAndKeepsTheWholeLimit() throws Exception {
        // A thirteen-character starting value is given.
        EditInfoActivity nick = Robolectric.buildActivity(EditInfoActivity.class,
                EditInfoActivity.newIntent(RuntimeEnvironment.getApplication(), 11, "一二三四五六七八九十甲乙丙")).setup().get();
        EditText text = nick.findViewById(R.id.et_inf);
        // Only the first twelve characters are kept, and the counter reads 12/12, so the limit is
        // applied to the starting text as well.
        assertEquals("一二三四五六七八九十甲乙", text.getText().toString());
        assertEquals("12/12", ((TextView) nick.findViewById(R.id.tv_len_count)).getText().toString());

        // Spaces alone count as empty: save is refused with a toast and the screen stays open.
        text.setText("  ");
        nick.findViewById(R.id.txt_right_title).performClick();
        // Idling the main looper lets the posted toast show before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("请输入信息", TestSupport.lastToast());
        assertFalse(nick.isFinishing());
    }

    @Test
    public void introductionIsSaved() throws Exception {
        // Built straight from newIntent with an empty starting value, with no form in between.
        EditInfoActivity intro = Robolectric.buildActivity(EditInfoActivity.class,
                EditInfoActivity.newIntent(RuntimeEnvironment.getApplication(), 13, "")).setup().get();
        ((EditText) intro.findViewById(R.id.et_inf)).setText("爱唱歌");
        intro.findViewById(R.id.txt_right_title).performClick();
        TestSupport.waitFor(intro::isFinishing);
        // A successful save finishes with RESULT_OK and stores the text on the session user.
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        assertEquals("爱唱歌", UserSession.loadUser().getIntroduction());
    }

    @Test
    public void sexIsSavedAndPreselectedNextTime() throws Exception {
        ProfileModifyActivity form = openForm();
        EditInfoActivity edit = edit(form, 1);
        // Neither sex is preselected for a fresh user, so the female mark starts hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.female_Selected).getVisibility());
        edit.findViewById(R.id.rl_selectFemale).performClick();
        save(form, edit);
        TestSupport.waitFor(() -> "女".contentEquals(row(form, 1).getText()));

        // Reopening shows the saved choice: female marked, male unmarked.
        edit = edit(form, 1);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.female_Selected).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.male_Selected).getVisibility());
    }

    @Test
    public void birthdayIsPickedSavedAndShownAndTheWheelsStopAtToday() throws Exception {
        ProfileModifyActivity form = openForm();
        tap(form, 2);
        Dialog dates = picker();
        // The year wheel's index is year minus 1949, so 1990 is index 41; month and day indices
        // are the value minus 1, so March is 2 and the 15th is 14.
        turn(wheel(dates, 0), 1990 - 1949);
        turn(wheel(dates, 1), 3 - 1);
        turn(wheel(dates, 2), 15 - 1);
        confirm(dates);
        // The age is computed from today, so the expected text, the star sign and age, holds
        // whatever day the test runs.
        int age = Period.between(LocalDate.of(1990, 3, 15), LocalDate.now()).getYears();
        TestSupport.waitFor(() -> ("双鱼座 " + age + "岁").contentEquals(row(form, 2).getText()));
        // The birthday is stored as yyyyMMdd, here 19900315.
        assertEquals("19900315", UserSession.loadUser().getBirthDay());

        // Opened again on the saved date, a later year is kept; a date past today goes back to today.
        tap(form, 2);
        dates = picker();
        turn(wheel(dates, 0), 1991 - 1949);
        // A year before the current one is accepted as turned.
        assertEquals(1991 - 1949, wheel(dates, 0).getValue());
        turn(wheel(dates, 1), 12 - 1);
        turn(wheel(dates, 2), 31 - 1);
        // Setting December 31 first and then a year past the current one makes the wheels clamp
        // back: the year becomes this year and the month this month.
        turn(wheel(dates, 0), LocalDate.now().getYear() + 1 - 1949);
        assertEquals(LocalDate.now().getYear() - 1949, wheel(dates, 0).getValue());
        assertEquals(LocalDate.now().getMonthValue() - 1, wheel(dates, 1).getValue());
    }

    @Test
    public void placeIsPickedFromTheCityListSavedAndShown() throws Exception {
        ProfileModifyActivity form = openForm();
        tap(form, 3);
        Dialog places = picker();
        // The place picker hides its third wheel, so only two columns are used.
        assertEquals(View.GONE, wheel(places, 2).getVisibility());
        // Confirming with the wheels untouched saves the default city that the test expects.
        confirm(places);

        TestSupport.waitFor(() -> "广州市".contentEquals(row(form, 3).getText()));
        assertEquals("广州市", UserSession.loadUser().getLocation());
    }

    @Test
    public void aSavedPlaceStaysWhenTheServerSendsNone() throws Exception {
        // The place is stored only in the local session before the form opens, so the server's
        // user carries none.
        MKUser saved = UserSession.loadUser();
        saved.setLocation("广州市");
        UserSession.saveUser(saved);
        ProfileModifyActivity form = openForm();
        assertEquals("广州市", row(form, 3).getText().toString());
    }

    /**
     * Slot 0 is the avatar and slots 1 to 4 hold photos, in wall order.
     */
    private static final int[] SLOTS = {R.id.profile_img_0, R.id.profile_img_1, R.id.profile_img_2, R.id.profile_img_3, R.id.profile_img_4};

    /** The centre colour of an image once loaded, else 0. */
    private static int color(Drawable d) {
        // Anything other than a loaded bitmap reads as 0, which the tests take as an empty slot.
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        // For the 40x40 test images this reads pixel (20, 20), well inside the one-colour fill.
        return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static int[] wall(Activity form) {
        int[] colors = new int[SLOTS.length];
        for (int i = 0; i < SLOTS.length; i++) {
            colors[i] = color(((ImageView) form.findViewById(SLOTS[i])).getDrawable());
        }
        return colors;
    }

    private static void waitForWall(Activity form, int... colors) throws Exception {
        // Passes only when all five slots match at once, empty ones as 0.
        TestSupport.waitFor(() -> java.util.Arrays.equals(colors, wall(form)));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));  // the slots take drags half a second later
    }

    /** Answers the photo picker that the form started: the system picker gives a PNG of one colour. */
    private static void pick(ProfileModifyActivity form, int color) throws Exception {
        // getNext consumes the form's request, which the selector screen is built from.
        Intent selecting = shadowOf(form).getNextStartedActivityForResult().intent;
        // The selector starts the system picker itself, and the test answers that request below.
        MultiImageSelectorActivity selector = Robolectric.buildActivity(MultiImageSelectorActivity.class, selecting).setup().get();
        File png = new File(form.getCacheDir(), "source.png");
        // A one-colour 40x40 image; PNG is lossless and ignores the quality value, so the centre
        // pixel keeps the exact colour.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (OutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The system picker's answer carries the file's Uri; the selector's own result code and
        // intent are then forwarded to the form under its original request.
        shadowOf(selector).receiveResult(shadowOf(selector).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        shadowOf(form).receiveResult(selecting, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    /** Taps slot i of the wall and picks a photo of this colour. */
    private static void pick(ProfileModifyActivity form, int slot, int color) throws Exception {
        // Tapping an empty slot goes straight to the picker, while a filled slot opens the menu
        // used by menu().
        form.findViewById(SLOTS[slot]).performClick();
        pick(form, color);
    }

    /** Taps a filled slot and chooses row 0 (change) or 1 (delete) of its menu. */
    private static void menu(ProfileModifyActivity form, int slot, int row) {
        form.findViewById(SLOTS[slot]).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_body)).getChildAt(row).performClick();
    }

    /** The photos and avatar colours of the user's profile page. */
    private void profile(Activity from, int avatar, int... photos) throws Exception {
        ProfileActivity.start(from, user.getUid());
        ProfileActivity profile = (ProfileActivity) TestSupport.next();
        ImageView avatarImage = profile.findViewById(R.id.profile_header_avatar_img);
        TestSupport.waitFor(() -> {
            ViewPager banner = profile.findViewById(R.id.profile_header_banner);
            // An avatar of 0 skips the avatar check; && binds tighter than ||, so that test is one
            // term.
            if (banner == null || banner.getAdapter() == null || banner.getAdapter().getCount() != photos.length
                    || avatar != 0 && color(avatarImage.getDrawable()) != avatar) {
                return false;
            }
            // Only the first two pages are compared, since the pager only builds views for the
            // current page and its neighbour.
            for (int i = 0; i < Math.min(2, photos.length); i++) {
                if (color(((ImageView) banner.getChildAt(i)).getDrawable()) != photos[i]) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void aPhotoIsChangedAndAnotherDeleted() throws Exception {
        // Two server photos are seeded before the form opens, so the wall shows them in slots 1
        // and 2.
        String banners = "http://127.0.0.1:" + TestSupport.server().getPort() + "/static/banner/";
        TestSupport.server().addPhoto(user.getUid(), banners + "1.png");
        TestSupport.server().addPhoto(user.getUid(), banners + "2.png");
        ProfileModifyActivity form = openForm();
        TestSupport.waitFor(() -> wall(form)[2] != 0);
        // Slot 2's colour is kept so that later checks can expect it unchanged.
        int second = wall(form)[2];

        // Row 0 of slot 1's menu replaces that photo through the picker.
        menu(form, 1, 0);
        pick(form, Color.RED);
        waitForWall(form, 0, Color.RED, second, 0, 0);
        // Row 1 of slot 2's menu deletes it, and the slot's drawable becomes null.
        menu(form, 2, 1);
        TestSupport.waitFor(() -> ((ImageView) form.findViewById(SLOTS[2])).getDrawable() == null);

        // Only the red photo is left on the profile, and the avatar is not checked.
        profile(form, 0, Color.RED);
    }

    /** Long-presses slot `from` and drags it onto slot `to`, as a finger does on the screen. */
    private static void drag(Activity form, int from, int to) throws Exception {
        View root = form.getWindow().getDecorView();
        // Both centres are in window coordinates, which is what events sent to the decor view use.
        int[] a = center(form.findViewById(SLOTS[from])), b = center(form.findViewById(SLOTS[to]));
        long down = SystemClock.uptimeMillis();
        // Every event in one gesture shares this down time.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        // A second of looper time outlasts the long-press timeout, so the drag starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The floating copy is drawn 40 px above the finger (and cut 8 px at its top left), so the
        // finger ends that much below the target's centre.
        for (int[] at : new int[][]{{a[0] + 5, a[1] + 5}, {b[0] + 4, b[1] + 44}, {b[0] + 5, b[1] + 45}}) {
            // The first small move begins dragging near the source; the next two end beside the
            // target, shifted as the existing comment explains.
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, at[0], at[1], 0));
            shadowOf(getMainLooper()).idle();
        }
        // Lifting at the last move's point drops the photo on the target slot.
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, b[0] + 5, b[1] + 45, 0));
        shadowOf(getMainLooper()).idle();
    }

    private static int[] center(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        // Integer halving: a 100-pixel-wide view at x 20 gives a centre x of 70.
        return new int[]{xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2};
    }

    @Test
    public void photosAreAddedSwappedAndOneMadeTheAvatar() throws Exception {
        ProfileModifyActivity form = openForm();
        // Slots 1 and 2 are filled while the avatar slot 0 stays empty.
        pick(form, 1, Color.RED);
        waitForWall(form, 0, Color.RED, 0, 0, 0);
        pick(form, 2, Color.BLUE);
        waitForWall(form, 0, Color.RED, Color.BLUE, 0, 0);

        // With the avatar slot empty, the two photos change places, and the order is saved.
        drag(form, 1, 2);
        // drag already idles the looper, so the swap can be read at once.
        assertEquals(Color.BLUE, wall(form)[1]);
        assertEquals(Color.RED, wall(form)[2]);
        // The profile shows blue before red, so the new order was saved.
        profile(form, 0, Color.BLUE, Color.RED);

        // A photo dragged onto the avatar becomes the avatar, and the avatar takes its place.
        pick(form, 0, Color.GREEN);
        waitForWall(form, Color.GREEN, Color.BLUE, Color.RED, 0, 0);
        // Dragging slot 1 onto the avatar swaps them: blue becomes the avatar and green moves to
        // slot 1.
        drag(form, 1, 0);
        assertEquals(Color.BLUE, wall(form)[0]);
        assertEquals(Color.GREEN, wall(form)[1]);
        // The saved avatar is blue and the photos are green then red.
        profile(form, Color.BLUE, Color.GREEN, Color.RED);
    }
}

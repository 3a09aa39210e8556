/*
 * Tests the follow lists opened from a profile's follows count: fans, mutual and following tabs,
 * unfollowing one or two rows, a follow made on another profile showing in an open list, paging,
 * and unfollowing on someone else's list. Before each test three users are signed in in turn;
 * follow acts as whichever user signed in last, so each signIn switches the acting user. Tests
 * take new screens from TestSupport.next and poll each list until the expected row count appears.
 */
package tv.telnevia.lark.user;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import tv.telnevia.lark.R;
import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.user.adapter.FollowAdapter;
import tv.telnevia.lark.user.model.FollowBean;
import tv.telnevia.lark.util.FollowApi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FollowerActivityTest {
    /**
     * Number of phone suffixes handed out; each sign-in of a new user takes the next one.
     */
    private static int users;
    private MKUser me, idol, friend;
    private String myPhone;

    /** friend and I follow each other, and both of us follow idol. */
    @Before
    public void signIn() throws Exception {
        // Adding 10 keeps the suffix two digits: counter 0 gives 13800007210.
        myPhone = "138000072" + (10 + users++);
        me = TestSupport.signIn(myPhone);
        idol = TestSupport.signIn("138000072" + (10 + users++));
        friend = TestSupport.signIn("138000072" + (10 + users++));
        follow(me);
        follow(idol);
        TestSupport.signIn(myPhone);
        follow(friend);
        follow(idol);
    }

    private static void follow(MKUser whom) throws InterruptedException {
        // An array so the callback can set a flag the lambda reads; onError leaves it false, so a
        // failed follow keeps the wait going.
        boolean[] done = {false};
        FollowApi.follow(whom.getUid(), new FollowApi.FollowCallback() {
            @Override
            public void onSuccess(Object data, String msg, int statusCode) {
                done[0] = true;
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        TestSupport.waitFor(() -> done[0]);
    }

    /** The profile of uid, and from it the follow lists its "follows" count opens. */
    private static FollowerActivity openFollows(int uid, String follows) throws Exception {
        // ProfileActivity.start needs an activity to start from, so a plain Activity is built for
        // it.
        ProfileActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), uid);
        ProfileActivity profile = (ProfileActivity) TestSupport.next();
        // Waiting for the count also shows the profile has loaded before its follows area is
        // clicked.
        TestSupport.waitFor(() -> ProfileActivityTest.text(profile, R.id.profile_header_follows_count_txt).equals(follows));
        profile.findViewById(R.id.profile_header_follows_ly).performClick();
        return (FollowerActivity) TestSupport.next();
    }

    private static RecyclerView list(FollowerActivity a, Class<? extends Fragment> page, int rows) throws Exception {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                RecyclerView rv = f.getView().findViewById(R.id.recycler_view);
                // Waits for both the data size and a bound row 0, since status and clicks need a
                // laid-out view holder.
                TestSupport.waitFor(() -> data(rv).size() == rows && rv.findViewHolderForAdapterPosition(0) != null);
                return rv;
            }
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    private static List<FollowBean.User> data(RecyclerView rv) {
        return ((FollowAdapter) rv.getAdapter()).getData();
    }

    private static TextView status(RecyclerView rv, int row) {
        return rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.follow_attention_status_txt);
    }

    private static void unfollow(RecyclerView rv, int row) {
        status(rv, row).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
    }

    @Test
    public void myListsShowTheFollowsAndUnfollowingDropsTheRow() throws Exception {
        // Me follows two users; the two other tabs each hold only friend.
        FollowerActivity lists = openFollows(me.getUid(), "2");
        assertEquals(friend.getUid(), data(list(lists, FansFragment.class, 1)).get(0).getUid());
        assertEquals(friend.getUid(), data(list(lists, FollowFragment.class, 1)).get(0).getUid());
        RecyclerView following = list(lists, FollowListFragment.class, 2);
        // The following list has idol first with the one-way label and friend second with the
        // mutual label.
        assertEquals("已关注", status(following, 0).getText().toString());
        assertEquals("互相关注", status(following, 1).getText().toString());

        unfollow(following, 0);
        TestSupport.waitFor(() -> data(following).size() == 1);
        // With idol's row dropped, friend is row 0; clicking it starts a profile carrying friend's
        // uid.
        following.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(friend.getUid(), opened.getIntExtra("profile_uid", 0));
    }

    /** Unfollows row a, and row b while a's answer waits on the main looper. */
    private static void unfollowTwoAtOnce(RecyclerView rv, int a, int b) throws InterruptedException {
        unfollow(rv, a);
        Thread.sleep(1000);
        unfollow(rv, b);
    }

    @Test
    public void unfollowingTwoAtOnceDropsBothRows() throws Exception {
        RecyclerView following = list(openFollows(me.getUid(), "2"), FollowListFragment.class, 2);
        unfollowTwoAtOnce(following, 0, 1);
        TestSupport.waitFor(() -> data(following).isEmpty());
    }

    @Test
    public void unfollowingTwoMutualFriendsAtOnceDropsBothRows() throws Exception {
        MKUser other = TestSupport.signIn("138000072" + (10 + users++));
        follow(me);
        TestSupport.signIn(myPhone);
        follow(other);
        RecyclerView mutual = list(openFollows(me.getUid(), "3"), FansFragment.class, 2);
        unfollowTwoAtOnce(mutual, 0, 1);
        TestSupport.waitFor(() -> data(mutual).isEmpty());
    }

    @Test
    public void aFollowMadeOnAProfileShowsInMyOpenLists() throws Exception {
        MKUser stranger = TestSupport.signIn("138000072" + (10 + users++));
        TestSupport.signIn(myPhone);
        FollowerActivity lists = openFollows(me.getUid(), "2");
        RecyclerView following = list(lists, FollowListFragment.class, 2);
        // Started from the open lists screen, so those lists stay alive while the profile follows
        // the stranger.
        ProfileActivity.start(lists, stranger.getUid());
        ProfileActivity profile = (ProfileActivity) TestSupport.next();
        TestSupport.waitFor(() -> ProfileActivityTest.followShown(profile));
        profile.findViewById(R.id.profile_header_attention_txt).performClick();
        // The new follow is appended to the open following list without reopening it.
        TestSupport.waitFor(() -> data(following).size() == 3);
        assertEquals(stranger.getUid(), data(following).get(2).getUid());
    }

    @Test
    public void listsComeInPagesUntilTheTotal() throws Exception {
        // 21 more users follow idol; with me and friend that is 23 fans, of which the first page
        // holds 20.
        for (int i = 0; i < 21; i++) {
            TestSupport.signIn("138000073" + (10 + i));
            follow(idol);
        }
        TestSupport.signIn(myPhone);
        ProfileActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), idol.getUid());
        ProfileActivity profile = (ProfileActivity) TestSupport.next();
        TestSupport.waitFor(() -> ProfileActivityTest.text(profile, R.id.profile_header_fans_count_txt).equals("23"));
        profile.findViewById(R.id.profile_header_fans_ly).performClick();
        RecyclerView fans = list((FollowerActivity) TestSupport.next(), FollowFragment.class, 20);
        // Scrolling to the end of the first page loads the rest, bringing the list to all 23.
        fans.scrollToPosition(20);
        TestSupport.waitFor(() -> data(fans).size() == 23);
    }

    @Test
    public void unfollowingOnAnotherUsersListKeepsTheRow() throws Exception {
        FollowerActivity lists = openFollows(friend.getUid(), "2");
        RecyclerView following = list(lists, FollowListFragment.class, 2);
        // Friend's following list holds me at row 0 and idol at row 1.
        assertEquals(idol.getUid(), data(following).get(1).getUid());
        unfollow(following, 1);
        // On another user's list the unfollowed row only has its status set to 0 and stays, so the
        // size is still 2.
        TestSupport.waitFor(() -> data(following).get(1).getAttentionStatus() == 0);
        assertEquals(2, data(following).size());
    }
}

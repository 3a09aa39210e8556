/*
 * Tests for the user search, reached from the add-friend button of the follow list. Each test
 * signs in two fixed accounts, and the later one is the searcher. Typing a uid and sending the
 * keyboard's search action fills SearchAdapter, and the row's status button follows that user; a
 * keyword with no match shows the adapter's empty view, and cancel closes the screen. The second
 * test checks that a row once showing the searcher's own entry shows follow again for another
 * user, and that a follow answered after the text is cleared is still recorded.
 */
package tv.telnevia.lark.user;

import android.app.Activity;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.xw.repo.XEditText;

import tv.telnevia.lark.R;
import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.user.adapter.SearchAdapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** Opens the search from the add-friend button of my follow lists. */
    private static SearchActivity openSearch(MKUser me) throws Exception {
        // The launcher is a plain Activity, and the next started activity is the follow list whose
        // button opens the search.
        FollowerActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), 1, me.getUid(), false);
        TestSupport.next().findViewById(R.id.follow_add_friend_txt).performClick();
        return (SearchActivity) TestSupport.next();
    }

    @Test
    public void searchFindsASignedInUserByIdFollowsThemAndCancels() throws Exception {
        MKUser other = TestSupport.signIn("13800000731");
        MKUser me = TestSupport.signIn("13800000732");
        SearchActivity search = openSearch(me);
        XEditText edit = search.findViewById(R.id.search_edt);
        RecyclerView results = search.findViewById(R.id.search_recycler_view);
        SearchAdapter adapter = (SearchAdapter) results.getAdapter();

        edit.setText(String.valueOf(other.getUid()));
        // Sending IME_ACTION_SEARCH stands in for pressing the keyboard's search key.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for both the data and a laid-out view holder, since the row is read straight
        // after.
        TestSupport.waitFor(() -> adapter.getData().size() == 1 && results.findViewHolderForAdapterPosition(0) != null);
        View row = results.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(other.getNick(), ((TextView) row.findViewById(R.id.search_nick_txt)).getText().toString());
        TextView status = row.findViewById(R.id.search_attention_status_txt);
        status.performClick();
        // Success is read from the adapter's data, which changes only once the server has
        // answered.
        TestSupport.waitFor(() -> adapter.getData().get(0).getAttentionStatus() == 1);

        // Nobody has this name: the "user does not exist" view shows.
        edit.setText("查无此人");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With no match, the visible empty view is the list's only child.
        TestSupport.waitFor(() -> adapter.getEmptyView() != null && adapter.getEmptyView().getVisibility() == View.VISIBLE
                && results.getChildCount() == 1);
        // The first TextView inside the list holds the not-found message.
        assertTrue(ProfileActivityTest.find(results, TextView.class).getText().toString().equals("用户不存在"));

        search.findViewById(R.id.search_cancel_txt).performClick();
        assertTrue(search.isFinishing());
    }

    /** Searches the keyword and returns the follow button of the one row found for uid. */
    private static TextView find(XEditText edit, RecyclerView results, String keyword, int uid) throws Exception {
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchAdapter adapter = (SearchAdapter) results.getAdapter();
        // Checking the uid as well keeps a row left over from the previous search from passing.
        TestSupport.waitFor(() -> adapter.getData().size() == 1 && adapter.getData().get(0).getUid() == uid
                && results.findViewHolderForAdapterPosition(0) != null);
        ViewHolder row = results.findViewHolderForAdapterPosition(0);
        return row.itemView.findViewById(R.id.search_attention_status_txt);
    }

    @Test
    public void aRowOnceMineShowsFollowForAnotherAndAFollowAnsweredAfterClearingCounts() throws Exception {
        MKUser other = TestSupport.signIn("13800000733");
        MKUser me = TestSupport.signIn("13800000734");
        SearchActivity search = openSearch(me);
        XEditText edit = search.findViewById(R.id.search_edt);
        RecyclerView results = search.findViewById(R.id.search_recycler_view);

        // The searcher's own row hides the follow button.
        assertEquals(View.GONE, find(edit, results, String.valueOf(me.getUid()), me.getUid()).getVisibility());
        TextView follow = find(edit, results, String.valueOf(other.getUid()), other.getUid());
        // The same position, now showing another user, must make the button visible again.
        assertEquals(View.VISIBLE, follow.getVisibility());

        // The text is cleared before the follow's answer comes.
        follow.performClick();
        edit.setText("");
        // The real sleep lets the server answer, and idling then runs the callback on the main
        // thread.
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();
        // A new search for the same user shows the followed state.
        assertEquals("已关注", find(edit, results, String.valueOf(other.getUid()), other.getUid()).getText().toString());
    }
}

/*
 * Robolectric tests of a snatch-type game room's chat and its player card, run against the stub
 * server. gameScreen must run first: it enters the room, taps ready, waits for the game fragment,
 * then reads roomId and the seat-1 player's id and connects a second chat client under that id.
 * That client stands in for another member; every message it receives is stored in heard, so each
 * test can compare the local chat list (read from the adapter's data) with what the room received
 * and with the server's speak counts. Cleanup disconnects that client before leaving the room.
 */
package tv.telnevia.lark.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lxj.xpopup.core.ImageViewerPopupView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;

import tv.telnevia.lark.R;
import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.game.adapter.GameRoomCommentAdapter;
import tv.telnevia.lark.game.model.CustomRoomChatMsg;
import tv.telnevia.lark.game.model.GameMsgModel;
import tv.telnevia.lark.game.model.GameRoomBean;
import tv.telnevia.lark.stubserver.StubServer;
import tv.telnevia.lark.user.FollowerActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoomChatAndCardTest {
    /**
     * The stub server shared by the test; it is used for speak counts, added album photos and its
     * port in photo URLs.
     */
    private StubServer server;
    private MKUser me;
    private MusicRoomActivity room;
    private String roomId;
    private String botId;
    // Another member's device in the room's chat, and what it heard.
    private RongIMClient.Connection bot;
    private final List<CustomRoomChatMsg> heard = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        // The signed-in user's uid is what the user's own chat lines and own card are checked
        // against.
        me = TestSupport.signIn("13800000031");
        server = TestSupport.server();
        server.gameSocket().matchingTime = 0;
    }

    @After
    public void leave() throws InterruptedException {
        // bot is still null if a test failed before gameScreen connected it, so the null check
        // keeps cleanup from throwing over the real failure.
        if (bot != null) {
            bot.disconnect();
        }
        // room is null if entering the room threw; the chat test has already left once by this
        // point, and this call still runs.
        if (room != null) {
            TestSupport.leaveGameRoom(room);
        }
    }

    /**
     * The fragment is looked up anew on each call, so the waits below see the swap from
     * ReadyFragment to MusicRoomFragment in the same container.
     */
    private Fragment screen() {
        return room.getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    /** Enters a room, gets ready and waits for the game screen; a seated bot's device joins the room's chat. */
    private View gameScreen() throws Exception {
        room = TestSupport.enterGameRoom(GameRoomBean.TYPE_SNATCH);
        // A fragment can be attached before its view exists, so the view is awaited too before a
        // click.
        TestSupport.waitFor(() -> screen() instanceof ReadyFragment && screen().getView() != null);
        screen().getView().findViewById(R.id.ready_txt).performClick();
        TestSupport.waitFor(() -> screen() instanceof MusicRoomFragment && screen().getView() != null);
        roomId = GameMsgModel.getInstance().getRoomInfo().getRoomId();
        // Seat index 1 is the second seat; chat messages from this player carry seat number 2, as
        // the follow test checks.
        botId = GameMsgModel.getInstance().getUsersInfo().getSeats().get(1).getUid();
        // Every received message's content is cast to CustomRoomChatMsg, so another content type
        // would make the listener throw.
        bot = new RongIMClient.Connection(botId, (m, left) -> heard.add((CustomRoomChatMsg) m.getContent()));
        bot.joinChatRoom(roomId);
        return screen().getView();
    }

    /**
     * Reads the adapter's backing list, so counts include lines whose rows are not laid out.
     */
    private static List<CustomRoomChatMsg> lines(View game) {
        RecyclerView list = game.findViewById(R.id.music_room_comment_list);
        return ((GameRoomCommentAdapter) list.getAdapter()).getData();
    }

    private static CustomRoomChatMsg last(View game) {
        List<CustomRoomChatMsg> lines = lines(game);
        // Throws IndexOutOfBoundsException on an empty list; gameScreen always leaves at least the
        // entry lines and the tip.
        return lines.get(lines.size() - 1);
    }

    private static void type(View game, String text) {
        game.findViewById(R.id.music_room_comment_input).performClick();
        // Takes the newest dialog, so this relies on the input dialog being the last one shown by
        // the click above.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_dialog_edit)).setText(text);
        input.findViewById(R.id.input_dialog_send).performClick();
    }

    @Test
    public void typedMessagesGoToTheRoomAndAnotherMembersShow() throws Exception {
        View game = gameScreen();
        // Each other seated player entered, then the tip.
        assertEquals(6, lines(game).size());
        assertEquals("进入了房间", lines(game).get(0).getComment());
        assertEquals("文明发言，一起愉快地唱歌吧~", last(game).getComment());

        // Nothing but blanks is refused.
        type(game, "  \n\n  ");
        // Count still 6: a text of only spaces and newlines adds no line.
        assertEquals(6, lines(game).size());

        type(game, " 大家好\n\n\n一起唱 ");
        // Surrounding spaces are trimmed and the run of three newlines becomes one, so "
        // 大家好\n\n\n一起唱 " shows as "大家好\n一起唱".
        assertEquals("大家好\n一起唱", last(game).getComment());
        assertEquals(String.valueOf(me.getUid()), last(game).getUserId());
        // The line appears locally at once, but reaching the other member and the server's speak
        // count happen later, so both are awaited.
        TestSupport.waitFor(() -> heard.size() == 1 && server.speakCount(me.getUid(), roomId) == 1);
        assertEquals("大家好\n一起唱", heard.get(0).getComment());
        // Six starting lines plus the user's own make seven; the sent message is not added a
        // second time.
        assertEquals(7, lines(game).size());

        bot.sendMessage(roomId, CustomRoomChatMsg.obtain(botId, "玩家", "", "欢迎"));
        TestSupport.waitFor(() -> lines(game).size() == 8);
        assertEquals("欢迎", last(game).getComment());
        assertEquals(botId, last(game).getUserId());

        // Leaving the room quits its chat.
        TestSupport.leaveGameRoom(room);
        // The main looper is drained after leaving so the quit is done before the next send, and
        // drained again after it so any delivery would have landed; the count staying 8 shows
        // nothing arrived.
        shadowOf(getMainLooper()).idle();
        bot.sendMessage(roomId, CustomRoomChatMsg.obtain(botId, "玩家", "", "再见"));
        shadowOf(getMainLooper()).idle();
        assertEquals(8, lines(game).size());
    }

    @Test
    public void aQuickPhraseIsSentLikeATypedOne() throws Exception {
        View game = gameScreen();
        game.findViewById(R.id.music_room_btn_quick_speech).performClick();
        ViewGroup phrases = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_body);
        // The dialog body holds five quick phrases; index 1 is the second.
        assertEquals(5, phrases.getChildCount());
        phrases.getChildAt(1).performClick();
        // The phrase is added to the list immediately, like a typed message, and then also goes to
        // the room and the server.
        assertEquals("快点准备呀", last(game).getComment());
        TestSupport.waitFor(() -> heard.size() == 1 && server.speakCount(me.getUid(), roomId) == 1);
        assertEquals("快点准备呀", heard.get(0).getComment());
    }

    /** Taps the avatar on the chat's line, which opens that user's card. */
    private static void tapAvatar(View game, int line) throws InterruptedException {
        RecyclerView chat = game.findViewById(R.id.music_room_comment_list);
        // RecyclerView only has view holders for laid-out rows, so the line is scrolled into view
        // and its holder awaited before the click.
        chat.scrollToPosition(line);
        TestSupport.waitFor(() -> chat.findViewHolderForAdapterPosition(line) != null);
        chat.findViewHolderForAdapterPosition(line).itemView.findViewById(R.id.img_user_head).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The pages of the card's album banner. */
    private static ViewPager album(Activity card) {
        // The banner's first child is its ViewPager; one page per album photo.
        return (ViewPager) ((ViewGroup) card.findViewById(R.id.zoom_banner_view)).getChildAt(0);
    }

    @Test
    public void aChatAvatarOpensThePlayersCardWhereAFollowShowsInTheChat() throws Exception {
        View game = gameScreen();
        int uid = Integer.parseInt(botId);
        // Two photos are added for the seat-2 player, so a loaded album has exactly two pages.
        server.addPhoto(uid, "http://127.0.0.1:" + server.getPort() + "/static/avatar/1.png");
        server.addPhoto(uid, "http://127.0.0.1:" + server.getPort() + "/static/avatar/2.png");
        // The first line of the chat: the player in seat 2 entered.
        tapAvatar(game, 0);
        GameUserInfoDialogActivity card = (GameUserInfoDialogActivity) TestSupport.next();
        TextView follow = card.findViewById(R.id.profile_attention_txt);
        // The card loads asynchronously; it counts as ready once the fan count shows 0, the album
        // has both pages and the follow text has its left drawable (index 0 of left, top, right,
        // bottom).
        TestSupport.waitFor(() -> "0".equals(text(card, R.id.profile_fans_count_txt)) && album(card).getAdapter() != null
                && album(card).getAdapter().getCount() == 2 && follow.getCompoundDrawables()[0] != null);
        assertEquals("玩家" + botId, text(card, R.id.profile_nick_txt));
        assertEquals("ID：" + botId, text(card, R.id.profile_uid_txt));
        // The expected age is computed from the birthday up to today, so the check does not go
        // stale as years pass.
        assertEquals(" " + Period.between(LocalDate.of(2000, 6, 15), LocalDate.now()).getYears(), text(card, R.id.user_sex_age_mbtv));
        assertEquals(" 双子座", text(card, R.id.user_constellation_mbtv));
        assertEquals(" 北京", text(card, R.id.user_location_mbtv));

        // Frames come as the clock moves, so the like's particles do not run the clock on.
        ShadowChoreographer.setPaused(true);
        card.findViewById(R.id.profile_album_zan_iv).performClick();
        TestSupport.waitFor(() -> "1".equals(text(card, R.id.profile_album_zan_tv)));
        // The second photo shows its own count; a like on it at once goes to it, the first's still goes out.
        album(card).setCurrentItem(1);
        // Paging to the second photo switches the shown like count to that photo's own, which is
        // still 0.
        assertEquals("0", text(card, R.id.profile_album_zan_tv));
        card.findViewById(R.id.profile_album_zan_iv).performClick();
        TestSupport.waitFor(() -> "1".equals(text(card, R.id.profile_album_zan_tv)));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        card.findViewById(R.id.profile_avatar_img).performClick();
        // The avatar opens an image viewer popup, which is shown as a dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageViewerPopupView);

        // Following tells the room, by seat.
        follow.performClick();
        // Following raises the fan count to 1 and posts a followed line both locally and to the
        // room.
        TestSupport.waitFor(() -> "已关注".contentEquals(follow.getText()) && heard.size() == 1);
        assertEquals("1", text(card, R.id.profile_fans_count_txt));
        assertEquals(CustomRoomChatMsg.TYPE_FOLLOWED, last(game).getType());
        // The seat number is 2 for the player at seat index 1, both in the local line and in the
        // copy the room received.
        assertEquals(2, last(game).getSeatNum());
        assertEquals(2, heard.get(0).getSeatNum());
        follow.performClick();
        // A second click unfollows and the fan count goes back to 0.
        TestSupport.waitFor(() -> "关注".contentEquals(follow.getText()) && "0".equals(text(card, R.id.profile_fans_count_txt)));

        card.findViewById(R.id.profile_fans_ly).performClick();
        Intent fans = shadowOf(card).getNextStartedActivity();
        assertEquals(FollowerActivity.class.getName(), fans.getComponent().getClassName());
        // Fans open with follow type 2 and the card owner's uid; the user's own mutual list uses
        // type 0.
        assertEquals(2, fans.getIntExtra("follow_type", -1));
        assertEquals(uid, fans.getIntExtra("follow_uid", -1));
        card.findViewById(R.id.btn_report).performClick();
        assertEquals(uid, shadowOf(card).getNextStartedActivity().getIntExtra("uid", -1));
        // Opening the report screen passes the uid and finishes the card.
        assertTrue(card.isFinishing());

        // Opened again, the card has each photo's like.
        tapAvatar(game, 0);
        GameUserInfoDialogActivity again = (GameUserInfoDialogActivity) TestSupport.next();
        TestSupport.waitFor(() -> album(again).getAdapter() != null && album(again).getAdapter().getCount() == 2);
        // A freshly opened card shows 1 on both photos, so each like was stored per photo, not
        // just shown.
        assertEquals("1", text(again, R.id.profile_album_zan_tv));
        album(again).setCurrentItem(1);
        assertEquals("1", text(again, R.id.profile_album_zan_tv));
    }

    @Test
    public void theFollowLineOnARowReusedFromAMessageOpensNoCard() throws Exception {
        View game = gameScreen();
        tapAvatar(game, 0);
        GameUserInfoDialogActivity card = (GameUserInfoDialogActivity) TestSupport.next();
        TextView follow = card.findViewById(R.id.profile_attention_txt);
        TestSupport.waitFor(() -> "0".equals(text(card, R.id.profile_fans_count_txt)) && follow.getCompoundDrawables()[0] != null);
        // Messages fill the list's rows; once another line comes, the follow line is laid out on one of theirs.
        for (String message : new String[]{"一", "二", "三", "四", "五"}) {
            type(game, message);
        }
        shadowOf(getMainLooper()).idle();
        follow.performClick();
        // The follow line is awaited so its position is settled before unfollowing.
        TestSupport.waitFor(() -> last(game).getType() == CustomRoomChatMsg.TYPE_FOLLOWED);
        follow.performClick();
        // Unfollowing adds no chat line; only the follow and the message below bring the list to
        // 13.
        TestSupport.waitFor(() -> "关注".contentEquals(follow.getText()));
        card.finish();
        bot.sendMessage(roomId, CustomRoomChatMsg.obtain(botId, "玩家", "", "欢迎"));
        RecyclerView chat = game.findViewById(R.id.music_room_comment_list);
        // Thirteen lines are six starting, five typed, one follow and the other member's message
        // at index 12.
        TestSupport.waitFor(() -> lines(game).size() == 13 && chat.findViewHolderForAdapterPosition(12) != null);
        // Drains the card's own start from the application's queue so the check below sees only
        // what the tap starts.
        shadowOf(card.getApplication()).getNextStartedActivity();
        chat.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.img_user_head).performClick();
        // Tapping the avatar on the follow line at index 11 starts no activity.
        assertNull(shadowOf(card.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theUsersOwnSeatOpensTheirCardWithTheMutualCounts() throws Exception {
        View game = gameScreen();
        // The user's own seat, the first.
        RecyclerView seats = game.findViewById(R.id.music_room_recycler_view);
        // Seat holders exist only once the seat list is laid out, so position 0 is awaited before
        // the click.
        TestSupport.waitFor(() -> seats.findViewHolderForAdapterPosition(0) != null);
        seats.findViewHolderForAdapterPosition(0).itemView.performClick();
        GameUserInfoDialogActivity card = (GameUserInfoDialogActivity) TestSupport.next();
        TestSupport.waitFor(() -> "0".equals(text(card, R.id.profile_each_other_follow_count_txt)));
        assertEquals("0", text(card, R.id.profile_follow_count_txt));
        assertEquals(View.VISIBLE, card.findViewById(R.id.profile_each_other_follow_ly).getVisibility());
        // On the user's own card the mutual-follow count is shown while the follow and report
        // controls are hidden.
        assertEquals(View.GONE, card.findViewById(R.id.profile_attention_ly).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.btn_report).getVisibility());
        card.findViewById(R.id.profile_each_other_follow_ly).performClick();
        Intent mutual = shadowOf(card).getNextStartedActivity();
        assertEquals(0, mutual.getIntExtra("follow_type", -1));
        // The mutual list opens with follow type 0 and the user's own uid.
        assertEquals(me.getUid(), mutual.getIntExtra("follow_uid", -1));
    }
}

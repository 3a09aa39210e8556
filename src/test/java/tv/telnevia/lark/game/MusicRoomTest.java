/*
 * Robolectric tests of the game room flow: joining by tag, matching, the ready screen and game
 * start, the ready timeout, socket drops and resends, refused joins, and the type list with its
 * rule and microphone tip. Each test signs in, takes the stub server's game socket with matching
 * time 0 unless it sets its own, and records how many frames the socket already holds, so that
 * sent() sees only frames this test sent. Tests advance the main looper with idleFor and poll with
 * TestSupport.waitFor, and leave() tears down any room a test stored in the room field.
 */
package tv.telnevia.lark.game;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import tv.telnevia.lark.R;
import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.YouMeSdkCallBackProxy;
import tv.telnevia.lark.common.sound.SoundManager;
import tv.telnevia.lark.game.model.GameMsgModel;
import tv.telnevia.lark.game.model.GameRoomBean;
import tv.telnevia.lark.game.room2.GameRoomManager;
import tv.telnevia.lark.game.view.dialog.GameRuleDialog;
import tv.telnevia.lark.home.HomeActivity;
import tv.telnevia.lark.stubserver.GameSocket;
import tv.telnevia.lark.view.EmptyView;
import tv.telnevia.lark.view.PermissionTipDialog;

import static tv.telnevia.lark.TestSupport.lastToast;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicRoomTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GameSocket socket;
    /**
     * Index into socket.received() where this test's frames begin; frames from sign-in or earlier
     * tests sit before it and are ignored.
     */
    private int firstFrame;
    private MusicRoomActivity room;

    @Before
    public void signIn() throws Exception {
        TestSupport.signIn("13800000011");
        socket = TestSupport.server().gameSocket();
        // With 0 the server matches at once; the matching test raises it to 60000 to stay on the
        // matching screen.
        socket.matchingTime = 0;
        firstFrame = socket.received().size();
    }

    @After
    public void leave() throws InterruptedException {
        // Tests that open no MusicRoomActivity through this field leave it null, so nothing is
        // left here for them.
        if (room != null) {
            TestSupport.leaveGameRoom(room);
        }
    }

    /** The frames with this msg id that the app sent in this test. */
    private List<JsonObject> sent(int msgId) {
        // Returns whole frames in the order sent, filtered by msg_id, or an empty list when none
        // match; callers read msg_data themselves.
        List<JsonObject> all = socket.received();
        return all.subList(firstFrame, all.size()).stream()
                .filter(f -> f.get("msg_id").getAsInt() == msgId).collect(Collectors.toList());
    }

    private Fragment screen() {
        // The fragment now shown in layout_main, or null before any fragment is added.
        return room.getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    private View readyScreen() throws Exception {
        // The view is also awaited, since the fragment can be current before its view exists and
        // callers go on to find views in it.
        TestSupport.waitFor(() -> screen() instanceof ReadyFragment && screen().getView() != null);
        return screen().getView();
    }

    private static boolean played(int rawRes) {
        // The sound pool is a private field, read by reflection so its shadow can report which raw
        // resources it played.
        SoundPool pool = ReflectionHelpers.getField(SoundManager.getInstance(), "effectPool");
        return shadowOf(pool).wasResourcePlayed(rawRes);
    }

    @Test
    public void aTagOpensTheRoomWhichJoinsWithItsTagAndGetsReady() throws Exception {
        room = TestSupport.enterGameRoom(GameRoomBean.TYPE_SNATCH);
        View ready = readyScreen();
        RecyclerView seats = ready.findViewById(R.id.ready_recycler_view);
        assertEquals(6, seats.getAdapter().getItemCount());
        assertEquals("5人已准备", ((TextView) ready.findViewById(R.id.ready_already_count_txt)).getText().toString());
        // The first frame with msg id 1 is the join; it must carry tag 1 and the room type the
        // test entered with.
        JsonObject join = sent(1).get(0).getAsJsonObject("msg_data");
        assertEquals(1, join.get("tag_id").getAsInt());
        assertEquals(GameRoomBean.TYPE_SNATCH, join.get("room_type").getAsInt());
        // The login result starts the heartbeat; the seats are acknowledged.
        TestSupport.waitFor(() -> !sent(4).isEmpty() && !sent(21).isEmpty());
        // The game record arrives after the seats are acknowledged, so it is awaited before the
        // screen is drawn.
        TestSupport.waitFor(() -> GameMsgModel.getInstance().getGameRecord() != null);
        TestSupport.drawScreen(room, "game-ready");
    }

    @Test
    public void matchingShowsTheUserAndPlaysItsSoundAndCancelLeaves() throws Exception {
        // A matching time of 60000 ms keeps the server from matching, so the matching fragment
        // stays on screen for the whole test.
        socket.matchingTime = 60000;
        room = TestSupport.enterGameRoom(GameRoomBean.TYPE_SEGUE);
        TestSupport.waitFor(() -> GameMsgModel.getInstance().getUsersInfo() != null);
        assertEquals(MatchingFragment.class, screen().getClass());
        assertTrue(played(R.raw.matching));
        TextView clock = (TextView) ((ViewGroup) screen().getView().findViewById(R.id.chronometer_ly)).getChildAt(0);
        String shown = clock.getText().toString();
        // Two seconds of looper time must change the clock text, which shows the chronometer
        // ticks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(shown, clock.getText().toString());
        TestSupport.drawScreen(room, "game-matching");
        // A full back press, down then up, must not finish the room while matching; only the
        // cancel button leaves.
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(room.isFinishing());

        screen().getView().findViewById(R.id.matching_cancel).performClick();
        assertTrue(room.isFinishing());
        // Cancel clears the users info at once, while the leave frame (msg 13) and the closed
        // connection are awaited because they happen on the socket side.
        assertNull(GameMsgModel.getInstance().getUsersInfo());
        TestSupport.waitFor(() -> sent(13).size() == 1 && socket.getConnections().isEmpty());
    }

    @Test
    public void readySendsMsg39AndTheGameStartsOnceAllAreReady() throws Exception {
        room = TestSupport.enterGameRoom(GameRoomBean.TYPE_SNATCH);
        View ready = readyScreen();
        ready.findViewById(R.id.ready_txt).performClick();
        // The count text changes on the click itself, before any server reply.
        assertEquals("已准备", ((TextView) ready.findViewById(R.id.ready_already_count_txt)).getText().toString());
        assertTrue(played(R.raw.prepared));
        TestSupport.waitFor(() -> GameMsgModel.getInstance().getStartInfo() != null);
        assertEquals(1, sent(39).size());
        // One second of looper time lets the start info switch the screen to the game table.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen() instanceof MusicRoomFragment);
        String roomId = GameMsgModel.getInstance().getRoomInfo().getRoomId();
        TestSupport.waitFor(() -> YouMeSdkCallBackProxy.getInstance().checkChannelJoined(roomId));
    }

    @Test
    public void aPlayerNotReadyInTimeIsPutOutOfTheRoom() throws Exception {
        room = TestSupport.enterGameRoom(GameRoomBean.TYPE_SNATCH);
        readyScreen();
        // The room still stands after 8 s but is finished by 10 s, which brackets the ready
        // timeout between the two.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertFalse(room.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(room.isFinishing());
        assertEquals("你未及时准备，已被请出房间", lastToast());
        TestSupport.waitFor(() -> sent(13).size() == 1);
    }

    @Test
    public void aDroppedSocketReconnectsAndJoinsTheSameRoomAgain() throws Exception {
        room = TestSupport.enterGameRoom(GameRoomBean.TYPE_SNATCH);
        readyScreen();
        // The server closes every connection; the app must reconnect and send a second join frame.
        for (WebSocket c : socket.getConnections()) {
            c.close();
        }
        TestSupport.waitFor(() -> sent(1).size() == 2);
        // Both joins must name the same room_id, and the ready screen stays in place through the
        // drop.
        assertEquals(sent(1).get(0).getAsJsonObject("msg_data").get("room_id"), sent(1).get(1).getAsJsonObject("msg_data").get("room_id"));
        assertTrue(screen() instanceof ReadyFragment);
    }

    @Test
    public void aTransmissionThatFailsWhileTheSocketIsDownIsSentAgain() throws Exception {
        room = TestSupport.enterGameRoom(GameRoomBean.TYPE_SNATCH);
        readyScreen();
        for (WebSocket c : socket.getConnections()) {
            c.close();
        }
        // Waits until no connection is open, so that sendRecognizing runs while the socket is
        // down.
        TestSupport.waitFor(() -> socket.getConnections().isEmpty());
        GameRoomManager.getInstance(room).sendRecognizing();
        // Exactly one msg 8 frame must arrive after reconnecting, carrying the recognizing text.
        TestSupport.waitFor(() -> sent(8).size() == 1);
        assertEquals("AI识别中...", sent(8).get(0).getAsJsonObject("msg_data").getAsJsonObject("msg").get("content").getAsString());
    }

    @Test
    public void aBeanWithAnAddrConnectsAtOnceAndARefusedJoinClosesTheRoom() throws Exception {
        GameRoomBean bean = new GameRoomBean();
        // A bean with an address makes the activity connect straight to the stub socket; the room
        // id "gone" is refused by the server.
        bean.setAddr(socket.addr());
        bean.setRoomId("gone");
        bean.setTagId(1);
        room = Robolectric.buildActivity(MusicRoomActivity.class,
                new Intent(app, MusicRoomActivity.class).putExtra("extra_info", bean)).setup().get();
        TestSupport.waitFor(() -> room.isFinishing());
        // The refused join still went out, and it named the bean's room id.
        assertEquals("gone", sent(1).get(0).getAsJsonObject("msg_data").get("room_id").getAsString());
    }

    @Test
    public void aRoomManagerWithoutAnActivityTakesARefusedJoin() throws Exception {
        GameRoomBean bean = new GameRoomBean();
        bean.setAddr(socket.addr());
        bean.setRoomId("gone");
        // The manager is built from the application, so no activity is there to receive the
        // refusal.
        GameRoomManager manager = GameRoomManager.getInstance(app);
        manager.setRoomBean(bean);
        try {
            manager.connectSocket(bean.getAddr());
            TestSupport.waitFor(() -> sent(1).size() == 1);
            // The refusal reaches the main thread, with no activity to tell.
            for (int i = 0; i < 50; i++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } finally {
            // Runs in finally, so the manager is destroyed even when waiting fails.
            GameRoomManager.destroy();
        }
    }

    @Test
    public void aRoomClosedRightAfterTheGameEndsShowsNoResult() throws Exception {
        room = TestSupport.enterGameRoom(GameRoomBean.TYPE_SNATCH);
        readyScreen();
        // These two events, in this order, finish the room at once; two further seconds of looper
        // time must still show no result fragment.
        room.handleEvent(25, null);
        room.handleEvent(140, 1);
        assertTrue(room.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(screen() instanceof GameResultFragment);
    }

    @Test
    public void theTypeListShowsItsRuleAndATipWhenTheMicrophoneIsRefused() throws Exception {
        HomeActivity.start(app);
        // The home screen's segue entry opens the type list as the next started activity.
        TestSupport.next().findViewById(R.id.home_segue_txt).performClick();
        SpecialTypeActivity list = (SpecialTypeActivity) TestSupport.next();
        ((View) ReflectionHelpers.getField(list.getToolbar(), "rightTitleView")).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GameRuleDialog);
        // The rule dialog must show the segue room's rule drawable.
        assertEquals(R.drawable.bg_game_rule_segue, shadowOf(((android.widget.ImageView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.img_game_rule)).getDrawable()).getCreatedFromResId());
        ShadowDialog.getLatestDialog().dismiss();

        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Rows load asynchronously, so three rows are awaited before the first is tapped.
        TestSupport.waitFor(() -> rows.getChildCount() == 3);
        rows.getChildAt(0).performClick();
        // Tapping a row first asks for the microphone permission.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        // Denying RECORD_AUDIO must show the permission tip dialog and start no further activity,
        // so the room is never entered.
        list.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionTipDialog);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aTypeWithoutTagsShowsTheEmptyView() throws Exception {
        // Special type 2 has no tags, so the list shows a single row holding the EmptyView.
        SpecialTypeActivity list = Robolectric.buildActivity(SpecialTypeActivity.class,
                new Intent(app, SpecialTypeActivity.class).putExtra("special_type", 2)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> rows.getChildCount() == 1 && ((ViewGroup) rows.getChildAt(0)).getChildAt(0) instanceof EmptyView);
    }
}

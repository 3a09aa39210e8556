package tv.telnevia.lark.game;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.telnevia.lark.R;
import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.YouMeSdkCallBackProxy;
import tv.telnevia.lark.game.download.MusicDownloader;
import tv.telnevia.lark.game.model.GameMsgModel;
import tv.telnevia.lark.game.model.GameRoomBean;
import tv.telnevia.lark.game.services.PlayMusicService;
import tv.telnevia.lark.game.view.transition.TransCardMyChance;
import tv.telnevia.lark.game.view.transition.TransCardWebpAni;
import tv.telnevia.lark.stubserver.GameSocket;
import tv.telnevia.lark.user.ProfileActivity;

import static tv.telnevia.lark.TestSupport.lastToast;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameRoundsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<DataSource> played = new ArrayList<>();
    private GameSocket socket;
    private int firstFrame;
    private MusicRoomActivity room;

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn("13800000031");
        socket = TestSupport.server().gameSocket();
        socket.matchingTime = 0;
        firstFrame = socket.received().size();
        // Frames come as the clock moves, as on a device: the singer's seat pulses for ever.
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1600, 0);
        });
    }

    @After
    public void leave() throws InterruptedException {
        if (room != null) {
            TestSupport.leaveGameRoom(room);
        }
    }

    /** From the home screen's entry of the type, the first tag, ready, until the game table shows. */
    private View startGame(int type) throws Exception {
        room = TestSupport.enterGameRoom(type);
        TestSupport.waitFor(() -> screen() instanceof ReadyFragment && screen().getView() != null);
        screen().getView().findViewById(R.id.ready_txt).performClick();
        TestSupport.waitFor(() -> screen() instanceof MusicRoomFragment && screen().getView() != null);
        return screen().getView();
    }

    private Fragment screen() {
        return room.getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    /** The last frame of the id that the app sent in this test for the question (0: any). */
    private JsonObject sent(int msgId, int question) {
        JsonObject last = null;
        List<JsonObject> frames = socket.received();
        for (JsonObject f : frames.subList(firstFrame, frames.size())) {
            JsonObject d = f.getAsJsonObject("msg_data");
            if (f.get("msg_id").getAsInt() == msgId && (question == 0 || d.get("question_id").getAsInt() == question)) {
                last = d;
            }
        }
        return last;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper along with real time, for the recording's own timer. */
    private static void idleReal(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Moves the clock frame by frame, so that animations run on. */
    private static void idleFrames(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The microphone hears the PCM once, then silence. */
    private static void microphoneHears(byte[] pcm) {
        int[] at = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (byte) 0);
                int n = Math.max(0, Math.min(size, pcm.length - at[0]));
                System.arraycopy(pcm, at[0], data, offset, n);
                at[0] += n;
                return size;
            }
        });
    }

    /** Snatches the open question, and once it is mine hums the PCM and taps the finished recording. */
    private void snatchAndHum(View table, int question, byte[] pcm) throws Exception {
        TestSupport.waitFor(() -> table.findViewById(R.id.snatch_countdown_ly).getVisibility() == View.VISIBLE);
        idleFrames(4000); // it slides in and counts 3-2-1 before a snatch counts
        microphoneHears(pcm);
        table.findViewById(R.id.snatch_countdown_ly).performClick();
        TestSupport.waitFor(() -> table.findViewById(R.id.recording_countdown_ly).getVisibility() == View.VISIBLE);
        View recording = table.findViewById(R.id.recording_countdown_ly);
        idleFrames(1000);
        recording.performClick(); // a song shorter than 6 s is not taken
        assertEquals("再多唱一会儿吧", text(table, R.id.music_room_tips));
        idleReal(6000);
        TestSupport.waitFor(() -> {
            recording.performClick();
            return text(table, R.id.music_room_tips).equals("AI识别中…");
        });
        TestSupport.waitFor(() -> sent(36, question) != null);
    }

    @Test
    public void aSnatchGameRunsFromTheStartToItsResult() throws Exception {
        View table = startGame(GameRoomBean.TYPE_SNATCH);
        GameMsgModel model = GameMsgModel.getInstance();
        String roomId = model.getRoomInfo().getRoomId();
        assertTrue(YouMeSdkCallBackProxy.getInstance().checkChannelJoined(roomId));
        RecyclerView seats = table.findViewById(R.id.music_room_recycler_view);
        assertEquals(6, seats.getAdapter().getItemCount());
        assertEquals("3", text(table, R.id.music_room_game_life));
        assertEquals("今日积分：0", text(table, R.id.music_room_game_score));

        // The first song is cached from its address, then played from the cache once the countdown ends.
        String url = model.getStartInfo().getQuestionList().get(0).getLsInfo().getAudio_url();
        File cached = new File(MusicDownloader.audioDir + url.substring(url.lastIndexOf('/')));
        TestSupport.waitFor(cached::exists);
        TestSupport.waitFor(() -> sent(30, 1) != null);
        Intent play = shadowOf(app).getNextStartedService();
        while (!play.getComponent().getClassName().equals(PlayMusicService.class.getName())) {
            play = shadowOf(app).getNextStartedService();
        }
        assertEquals(cached.getPath(), play.getStringExtra("music_url"));
        Robolectric.buildService(PlayMusicService.class, play).create().startCommand(0, 1);
        assertEquals(DataSource.toDataSource(cached.getPath()), played.get(played.size() - 1));
        assertEquals("1/3", text(table, R.id.question_card_num_txt));

        // Round 1: I snatch and hum the song: the AI finds it, 10 points.
        byte[] song = Arrays.copyOfRange(Files.readAllBytes(cached.toPath()), 44, (int) cached.length());
        snatchAndHum(table, 1, song);
        assertEquals(1, sent(34, 1).get("question_id").getAsInt());
        assertEquals("AI识别中...", sent(8, 0).getAsJsonObject("msg").get("content").getAsString());
        assertEquals(1, sent(36, 1).get("score").getAsInt());
        TestSupport.waitFor(() -> text(table, R.id.music_room_game_score).equals("今日积分：10"));

        // Round 2: a bot snatches it; its wave shows, and its success shares the first crown with mine.
        TestSupport.waitFor(() -> sent(30, 2) != null);
        TestSupport.waitFor(() -> model.getSnatchedSeat() == 2);
        idleFrames(2100); // the others' chance card, then the singer's wave, while the bot sings
        assertEquals(View.VISIBLE, table.findViewById(R.id.music_room_wave).getVisibility());
        TestSupport.waitFor(() -> model.getSingResultInfo().getQuestionId() == 2);
        // The success card shows again, without round 1's fade, which ended holding it at alpha 0.
        TestSupport.waitFor(() -> successCard(table).getVisibility() == View.VISIBLE);
        assertNull(successCard(table).getAnimation());
        TestSupport.waitFor(() -> seats.getChildCount() == 6 && crown(seats, 1) == R.drawable.ic_oblique_crown_1);
        assertEquals(R.drawable.ic_oblique_crown_1, crown(seats, 0));
        assertEquals(0, crown(seats, 2));

        // Round 3: I snatch and hum nothing: no song found, a life lost.
        snatchAndHum(table, 3, new byte[0]);
        assertEquals(0, sent(36, 3).get("score").getAsInt());
        TestSupport.waitFor(() -> text(table, R.id.music_room_game_life).equals("2"));

        // The result: the bot ranks first with fewer snatches; mine are 2 snatches, 1 success.
        TestSupport.waitFor(() -> screen() instanceof GameResultFragment && screen().getView() != null);
        View result = screen().getView();
        assertEquals(6, ((RecyclerView) result.findViewById(R.id.game_result_ranking)).getAdapter().getItemCount());
        assertEquals(R.drawable.ic_ranking_2, shadowOf(((TextView) result.findViewById(R.id.txt_ranking)).getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals("2", text(result, R.id.txt_snatched_num));
        assertEquals("1", text(result, R.id.txt_success_num));
        assertEquals("50%", text(result, R.id.txt_success_rate_value));
        assertEquals("排名", text(result, R.id.txt_consecutive_wins));
        assertFalse(YouMeSdkCallBackProxy.getInstance().checkChannelJoined(roomId));

        // A tap on a player opens the profile; the card goes to QQ with its picture, or is saved; play again matches anew.
        RecyclerView ranking = result.findViewById(R.id.game_result_ranking);
        idleFrames(500);
        ranking.getChildAt(0).findViewById(R.id.img_user_head).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        share(result, R.id.share_entry_qq);
        TestSupport.waitFor(() -> "分享成功".equals(lastToast()));
        share(result, R.id.share_entry_save);
        String saved = lastToast().replace("已保存到", "");
        assertTrue(saved.endsWith(".png") && new File(saved).length() > 0);
        result.findViewById(R.id.btn_play_again).performClick();
        TestSupport.waitFor(() -> screen() instanceof MatchingFragment);
        TestSupport.waitFor(() -> !roomId.equals(model.getRoomInfo().getRoomId()));
    }

    @Test
    public void mySnatchsCardBouncesInWithItsShortSteps() throws Exception {
        View table = startGame(GameRoomBean.TYPE_SNATCH);
        TestSupport.waitFor(() -> table.findViewById(R.id.snatch_countdown_ly).getVisibility() == View.VISIBLE);
        idleFrames(4000);
        table.findViewById(R.id.snatch_countdown_ly).performClick();
        ViewGroup cards = table.findViewById(R.id.music_room_transition_view1);
        TestSupport.waitFor(() -> cards.getChildAt(cards.getChildCount() - 1) instanceof TransCardMyChance);
        AnimationSet bounce = (AnimationSet) cards.getChildAt(cards.getChildCount() - 1).getAnimation();
        idleFrames(100);
        // 300 ms in, then 50 ms back and 50 ms to rest.
        assertEquals(300, bounce.getAnimations().get(0).getDuration());
        assertEquals(50, bounce.getAnimations().get(1).getDuration());
        assertEquals(50, bounce.getAnimations().get(2).getDuration());
    }

    /** The card of a song sung, once it has been shown. */
    private static View successCard(View table) {
        ViewGroup cards = table.findViewById(R.id.music_room_transition_view1);
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (cards.getChildAt(i) instanceof TransCardWebpAni) {
                return cards.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the share card and dialog, and taps the entry. */
    private static void share(View result, int entry) {
        result.findViewById(R.id.btn_share).performClick();
        idleFrames(500);
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        idleFrames(500);
    }

    @Test
    public void aSegueRoomAsksTheSeatInTurnAndTheTableLeavesOnConfirm() throws Exception {
        View table = startGame(GameRoomBean.TYPE_SEGUE);
        // The first question asks my seat whether I take the song; a no leaves it to the others.
        TestSupport.waitFor(() -> table.findViewById(R.id.whether_countdown_ly).getVisibility() == View.VISIBLE);
        idleFrames(500);
        table.findViewById(R.id.whether_no_img).performClick();
        TestSupport.waitFor(() -> sent(32, 0) != null);
        assertEquals(0, sent(32, 0).get("can").getAsInt());
        TestSupport.waitFor(() -> "等待其他玩家接唱".equals(text(table, R.id.txt_content)));
        assertEquals(View.GONE, table.findViewById(R.id.snatch_countdown_ly).getVisibility());

        // The rule of the room, then the way out.
        table.findViewById(R.id.music_room_info_iv).performClick();
        ImageView rule = ShadowDialog.getLatestDialog().findViewById(R.id.img_game_rule);
        assertEquals(R.drawable.bg_game_rule_segue, shadowOf(rule.getDrawable()).getCreatedFromResId());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        table.findViewById(R.id.music_room_close_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left).performClick();
        assertTrue(room.isFinishing());
        TestSupport.waitFor(() -> sent(13, 0) != null);
    }

    /** The crown drawn on the seat at the index, 0 when none shows. */
    private static int crown(RecyclerView seats, int index) {
        ImageView crown = seats.getChildAt(index).findViewById(R.id.music_room_game_crown_img);
        return crown.getVisibility() == View.VISIBLE ? shadowOf(crown.getDrawable()).getCreatedFromResId() : 0;
    }
}

package tv.telnevia.lark.game;

import android.Manifest;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.telnevia.lark.R;
import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.home.HomeActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicRoomTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MusicRoomActivity room;

    @Before
    public void signIn() throws Exception {
        TestSupport.signIn("13800000011");
    }

    @After
    public void leave() {
        if (room != null && !room.isFinishing()) {
            room.finish();
        }
    }

    /** From the home screen's snatch entry, waits for the tags and taps the first with the microphone granted. */
    private MusicRoomActivity enterRoom() throws Exception {
        HomeActivity.start(app);
        TestSupport.next().findViewById(R.id.home_snatch_txt).performClick();
        SpecialTypeActivity list = (SpecialTypeActivity) TestSupport.next();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> rows.getChildCount() == 3);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        rows.getChildAt(0).performClick();
        room = (MusicRoomActivity) TestSupport.next();
        return room;
    }

    private Fragment screen() {
        return room.getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    @Test
    public void aTagOpensTheRoomWhichMatchesThenGetsReady() throws Exception {
        enterRoom();
        assertEquals(MatchingFragment.class, screen().getClass());
        TestSupport.waitFor(() -> screen() instanceof ReadyFragment);
        TestSupport.drawScreen(room, "game-ready");
    }
}

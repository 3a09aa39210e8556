package tv.telnevia.lark;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.game.MusicRoomActivity;
import tv.telnevia.lark.game.model.GameRoomBean;
import tv.telnevia.lark.home.HomeActivity;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server on the port that the app's api_host setting names, and waiting on the main looper
 * while the app's requests run on OkHttp's threads.
 */
public final class TestSupport {
    private static StubServer server;

    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            StubServer started = new StubServer(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_host)).getPort());
            started.start();
            server = started;
        }
        return server;
    }

    /**
     * Runs the main looper, its clock moving with real time, until the condition holds; fails
     * after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Signs in by phone at the stand-in server, as the login screen does, and stores the user as
     * the app does after a login.
     */
    public static MKUser signIn(String phone) throws Exception {
        String host = "http://127.0.0.1:" + server().getPort() + "/";
        call(host + "v2/user/auth/captcha?phonenum=" + phone + "&ticket=test", null);
        return store(call(host + "v1/user/auth/login",
                "{\"phonenum\":\"" + phone + "\",\"phone_captcha\":\"" + server().smsCode(phone) + "\"}"));
    }

    /** The same with a WeChat account, which has no phone bound, as the login screen does after ShareSDK's sign-in. */
    public static MKUser signInWithWechat(String openid) throws Exception {
        return store(call("http://127.0.0.1:" + server().getPort() + "/v1/user/auth/wxlogin",
                "{\"openid\":\"" + openid + "\",\"access_token\":\"t\"}"));
    }

    private static MKUser store(JsonObject reply) {
        MKUser user = MKUser.fromJson(reply.get("data").toString());
        UserSession.saveUser(user);
        UserSession.setMkLogin(true);
        UserSession.clearToken();
        return user;
    }

    private static JsonObject call(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** Creates the activity that the app started last, as the system would, and shows it. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started");
        }
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * From the home screen's game entry of the type, waits for the type list and taps its first tag with the
     * microphone granted; returns the game room that opens, in which matching has begun. FileDownloader's service,
     * which caches the songs, is bound in this process, as the system would bind it.
     */
    public static MusicRoomActivity enterGameRoom(int type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Service downloads = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloads.onBind(new Intent()));
        HomeActivity.start(app);
        next().findViewById(type == GameRoomBean.TYPE_SEGUE ? R.id.home_segue_txt : R.id.home_snatch_txt).performClick();
        RecyclerView rows = next().findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() > 0);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        rows.getChildAt(0).performClick();
        return (MusicRoomActivity) next();
    }

    /**
     * Leaves the game room unless it has already finished, and unsubscribes it as its onDestroy would (Robolectric does
     * not destroy a finished activity, whose subscriptions would answer later tests' events). Gives the stand-in up to
     * 10 s to see the socket closed, so that the room's leave (13) is not counted as the next test's.
     */
    public static void leaveGameRoom(MusicRoomActivity room) throws InterruptedException {
        if (!room.isFinishing()) {
            room.finish();
        }
        EventBus.getDefault().unregister(room);
        for (int i = 0; i < 500 && !server.gameSocket().getConnections().isEmpty(); i++) {
            Thread.sleep(20);
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static void drawScreen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The text of the toast shown last, or null. */
    public static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.message)).getText().toString();
    }
}

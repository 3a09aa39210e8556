/*
 * Plays one music track in a started service driven entirely by intents. Each onStartCommand call
 * stores the url and select point from its extras, then its type extra chooses play, pause or stop
 * on the single MediaPlayer created in onCreate. A new url is loaded asynchronously and started
 * from onPrepared, while a repeated url is seeked and restarted without loading again. In both
 * cases playback begins at selectPoint percent of the track, and a 250 ms progress runnable runs
 * until pause, stop, a failed load or destroy removes it.
 */
package tv.telnevia.lark.game.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.youth.banner.WeakHandler;

import java.io.IOException;

import tv.telnevia.lark.common.sound.Logger;

public class PlayMusicService extends Service {
    private static final String TAG = PlayMusicService.class.getSimpleName();
    private MediaPlayer mediaPlayer;
    private String musicUrl;
    private int categoryId;
    private int selectPoint;
    private int playPosition;
    /**
     * Set when the incoming url equals the loaded one; it decides whether type 1 reuses the
     * prepared player or loads the track again.
     */
    private boolean sameMusic = false;
    private boolean libraryMusic = false;
    private WeakHandler progressHandler = new WeakHandler();
    /**
     * Reposts itself every 250 ms until removed, so the code removes it before each new post to
     * keep only one chain running.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            progressHandler.postDelayed(progressRunnable, 250);
        }
    };

    public PlayMusicService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The player and its listeners are set up once and reused for every track until onDestroy
        // releases it.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(false);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                }
            });
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    return false;
                }
            });
            mediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                @Override
                public void onTimedText(MediaPlayer mediaPlayer, TimedText timedText) {

                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    Logger.logDebug(TAG, "onPrepared");
                    // Loaded, so getDuration has a value: playback starts at the select point.
                    playPosition = mediaPlayer.getDuration() * selectPoint / 100;
                    mediaPlayer.seekTo(playPosition);
                    mediaPlayer.start();
                    progressHandler.post(progressRunnable);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // A track that failed to load is loaded again by the next play of its url.
                    musicUrl = null;
                    return false;
                }
            });
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Extras are optional, and only those present overwrite stored values, so a pause
            // intent can carry just the type. An empty url ends the call before any action. A
            // different url resets playPosition and clears sameMusic.
            if (intent.hasExtra("music_url")) {
                String url = intent.getStringExtra("music_url");
                if (TextUtils.isEmpty(url)) {
                    return START_NOT_STICKY;
                }
                if (url.equals(musicUrl)) {
                    sameMusic = true;
                } else {
                    musicUrl = url;
                    sameMusic = false;
                    playPosition = 0;
                }
            }
            if (intent.hasExtra("music_category_id")) {
                categoryId = intent.getIntExtra("music_category_id", 0);
            }
            if (intent.hasExtra("music_select_point")) {
                selectPoint = intent.getIntExtra("music_select_point", 0);
            }
            if (intent.hasExtra("music_library")) {
                libraryMusic = intent.getBooleanExtra("music_library", false);
            }
            // A missing type gives -1, which falls to default, so such an intent only updates the
            // stored extras.
            int type = intent.getIntExtra("type", -1);
            switch (type) {
                case 1: //播放
                    if (sameMusic) {
                        progressHandler.removeCallbacks(progressRunnable);
                        // The player is still prepared with this url, so it seeks straight to the
                        // select point: a 200000 ms track with selectPoint 30 restarts at 60000
                        // ms.
                        playPosition = mediaPlayer.getDuration() * selectPoint / 100;
                        mediaPlayer.seekTo(playPosition);
                        mediaPlayer.start();
                        progressHandler.post(progressRunnable);
                    } else {
                        progressHandler.removeCallbacks(progressRunnable);
                        // reset returns the player to idle, so setDataSource is allowed whatever
                        // state the previous track left it in.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(musicUrl);
                        // prepareAsync() loads off the main thread, so a remote url does not
                        // block it; onPrepared seeks to the select point and starts.
                        mediaPlayer.prepareAsync();
                    }
                    break;
                case 2: //暂停
                    // Pause acts only while playing and keeps musicUrl, so a later play of the
                    // same url seeks to the select point without loading again.
                    if (mediaPlayer != null
                            && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        progressHandler.removeCallbacks(progressRunnable);
                    }
                    break;
                case 3: //停止
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        progressHandler.removeCallbacks(progressRunnable);
                        // A stopped player has to load again before it can start.
                        musicUrl = null;
                    }
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // A failed load also stops the progress updates, and the next play of the url
            // loads it again.
            e.printStackTrace();
            progressHandler.removeCallbacks(progressRunnable);
            musicUrl = null;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The native player is released and the track fields cleared so nothing refers to the old
        // track.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            playPosition = 0;
            selectPoint = 0;
            musicUrl = null;
            sameMusic = false;
        }
        // Callbacks are removed before the handler is dropped, so no pending tick runs after
        // destroy.
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler = null;
    }
}

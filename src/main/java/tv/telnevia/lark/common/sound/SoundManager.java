/*
 * Keeps one process-wide pair of SoundPools. Raw resources are loaded into the effect pool and
 * looked up by resource id, either to play one-shot effects, whose streams are tracked for
 * stopAll, or to play a quieter repeat, whose stream is kept for stopLoop. The muted flag
 * short-circuits playback and stopLoop. Calling playSound or playLoop before loadSound for that
 * resource does nothing.
 */
package tv.telnevia.lark.common.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SoundManager {

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation makes that creation happen once even across threads.
     */
    private static class InstanceHolder {
        private static SoundManager instance = new SoundManager();
    }

    public static SoundManager getInstance() {
        return InstanceHolder.instance;
    }

    private SoundManager() {
        // Field initialisers run before this body, so bgPool already exists here.
        bgPool.setOnLoadCompleteListener(new LoadListener());
    }

    private boolean muted = false;
    private int loadCount = 0;

    /**
     * Maps a raw resource id to its effect-pool sound id; loading the same resource again replaces
     * the entry.
     */
    private HashMap<Integer, Integer> loadedSounds = new HashMap<>();
    private List<Integer> streamIds = new ArrayList<>();
    private int loopStreamId = 0;

    private SoundPool effectPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
    private SoundPool bgPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);

    public void loadSound(Context context, int resId) {
        int soundId = effectPool.load(context, resId, 1);
        loadedSounds.put(resId, soundId);
    }

    public void playSound(int resId) {
        if (muted) {
            return;
        }
        Integer soundId = loadedSounds.get(resId);
        if (soundId == null) {
            return;
        }
        Integer streamId = effectPool.play(soundId, 1.0f, 1.0f, 16, 0, 1f);
        if (!streamIds.contains(streamId)) {
            streamIds.add(streamId);
        }
    }

    public void stopAll() {
        if (streamIds == null) {
            return;
        }
        int size = streamIds.size();
        for (int i = 0; i < size; i++) {
            int sid = streamIds.get(i);
            effectPool.stop(sid);
        }
    }

    public void playLoop(int resId) {
        if (muted) {
            return;
        }
        Integer soundId = loadedSounds.get(resId);
        if (soundId == null) {
            return;
        }
        Logger.logInfo("haover", "playMusicLoop soundId=" + soundId);
        // A loop count of 1 makes the sample play twice in total, at 40% volume on both channels.
        loopStreamId = effectPool.play(soundId, 0.4f, 0.4f, 16, 1, 1f);
    }

    public void stopLoop() {
        if (muted) {
            return;
        }
        if (loopStreamId == 0) {
            return;
        }
        effectPool.stop(loopStreamId);
    }

    // Plays each sample of the background pool once as soon as it has been loaded.
    private final class LoadListener implements SoundPool.OnLoadCompleteListener {

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            bgPool.play(sampleId, 0.4f, 0.4f, 16, 0, 1f);
        }
    }

}

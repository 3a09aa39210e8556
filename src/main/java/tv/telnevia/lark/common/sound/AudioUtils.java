package tv.telnevia.lark.common.sound;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a raw sound once, without loading it first. Unlike SoundManager, each call makes its own
 * player, which is released when the sound ends.
 */
public class AudioUtils {

    public static void playSound(Context context, int rawRes) {
        MediaPlayer player = MediaPlayer.create(context, rawRes);
        // create returns null when the sound cannot be opened; then nothing plays.
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}

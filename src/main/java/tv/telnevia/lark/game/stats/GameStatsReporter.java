/*
 * A lazily created shared reporter that writes each event to the log, tagged with the room type
 * from the latest getInstance call.
 */
package tv.telnevia.lark.game.stats;

import android.content.Context;

import tv.telnevia.lark.common.sound.Logger;

/**
 * 游戏内的统计事件，带上房间类型记录到日志
 */
public class GameStatsReporter {
    private static final String TAG = "GameStats";
    private static GameStatsReporter instance;
    private int roomType;

    public static GameStatsReporter getInstance(Context context, int roomType) {
        if (instance == null) {
            instance = new GameStatsReporter();
        }
        // Each call overwrites the room type for every holder of the instance.
        instance.roomType = roomType;
        return instance;
    }

    public void report(String event) {
        Logger.logInfo(TAG, event + " room_type=" + roomType);
    }
}

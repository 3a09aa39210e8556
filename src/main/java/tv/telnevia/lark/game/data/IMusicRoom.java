/*
 * Message codes for a music room that handles them as a Handler.Callback: the start, matching,
 * exit and replay codes run from 200 to 203, and the voice-volume code sits apart at 0x1000.
 */
package tv.telnevia.lark.game.data;

import android.os.Handler;

public interface IMusicRoom extends Handler.Callback
{
    /**
     * 准备开始
     */
    int MESSAGE_START_READY = 200;

    /**
     * 发送返回匹配事件
     */
    int MESSAGE_RETURN_MATCHING = 201;

    /**
     * 发送退出房间事件
     */
    int MESSAGE_MUSIC_ROOM_EXIT = 202;

    /**
     * 发送返回重玩事件
     */
    int MESSAGE_MUSIC_ROOM_REPLAY = 203;

    /**
     * 调节语音音量
     */
    int MESSAGE_YOUME_VOLUME = 0x1000;
}

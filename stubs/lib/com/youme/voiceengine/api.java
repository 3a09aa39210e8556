// Stand-in for the YouMe voice engine (com.youme.voiceengine), written for this project.
package com.youme.voiceengine;

import android.os.Handler;
import android.os.Looper;

/**
 * Voice engine entry points. This stand-in carries no audio: settings are accepted and dropped,
 * and joining or leaving a channel is reported to the callback at once, on the main thread.
 * Event codes: 2 channel joined, 5 left all channels, 66 far-end voice level (level in the error
 * slot, never sent here).
 */
public class api {
    public static final int EVENT_JOIN_OK = 2;
    public static final int EVENT_LEAVED_ALL = 5;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static YouMeCallBackInterface callback;

    public static void SetCallback(YouMeCallBackInterface cb) {
        callback = cb;
    }

    public static void joinChannelSingleMode(String userId, String channelId, int role) {
        report(EVENT_JOIN_OK, 0, channelId, userId);
    }

    public static void leaveChannelAll() {
        report(EVENT_LEAVED_ALL, 0, "", null);
    }

    public static void setAutoSendStatus(boolean autoSend) {
    }

    public static void setHeadsetMonitorOn(boolean enabled) {
    }

    public static void setMicrophoneMute(boolean mute) {
    }

    public static void setSpeakerMute(boolean mute) {
    }

    public static void setVolume(int volume) {
    }

    public static void setFarendVoiceLevelCallback(int maxLevel) {
    }

    /**
     * No PCM is captured here, so the callback is never called.
     */
    public static void setPcmCallbackEnable(YouMeCallBackInterfacePcm cb, int flag) {
    }

    private static void report(final int event, final int error, final String channel, final Object param) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onEvent(event, error, channel, param);
                }
            }
        });
    }
}

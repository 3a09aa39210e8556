// Stand-in for the YouMe voice engine (com.youme.voiceengine), written for this project.
package com.youme.voiceengine;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

/**
 * Voice engine entry points. This stand-in sends no voice to others: joining or leaving a channel
 * is reported to the callback at once, on the main thread; while in a channel with the microphone
 * on, the microphone is captured (8 kHz mono 16-bit, 20 ms frames) and each frame handed to the PCM
 * callback on the capture thread. Event codes: 2 channel joined, 5 left all channels, 66 far-end
 * voice level (level in the error slot, never sent here).
 */
public class api {
    public static final int EVENT_JOIN_OK = 2;
    public static final int EVENT_LEAVED_ALL = 5;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static YouMeCallBackInterface callback;
    private static YouMeCallBackInterfacePcm pcmCallback;
    private static boolean inChannel;
    private static boolean micMuted = true;
    private static Thread capture;

    public static void SetCallback(YouMeCallBackInterface cb) {
        callback = cb;
    }

    public static void joinChannelSingleMode(String userId, String channelId, int role) {
        inChannel = true;
        updateCapture();
        report(EVENT_JOIN_OK, 0, channelId, userId);
    }

    public static void leaveChannelAll() {
        inChannel = false;
        updateCapture();
        report(EVENT_LEAVED_ALL, 0, "", null);
    }

    public static void setAutoSendStatus(boolean autoSend) {
    }

    public static void setHeadsetMonitorOn(boolean enabled) {
    }

    public static void setMicrophoneMute(boolean mute) {
        micMuted = mute;
        updateCapture();
    }

    public static void setSpeakerMute(boolean mute) {
    }

    public static void setVolume(int volume) {
    }

    public static void setFarendVoiceLevelCallback(int maxLevel) {
    }

    /**
     * flag 2: the local microphone's frames go to cb.onPcmDataRecord.
     */
    public static void setPcmCallbackEnable(YouMeCallBackInterfacePcm cb, int flag) {
        pcmCallback = cb;
    }

    private static synchronized void updateCapture() {
        if (inChannel && !micMuted && capture == null) {
            capture = new Thread(api::captureLoop, "youme-capture");
            capture.start();
        } else if (!(inChannel && !micMuted) && capture != null) {
            capture.interrupt();
            capture = null;
        }
    }

    /** Reads the microphone in real time until interrupted. */
    private static void captureLoop() {
        int frameBytes = 320;
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), frameBytes * 10));
        record.startRecording();
        long start = System.currentTimeMillis();
        try {
            for (long frames = 1; !Thread.currentThread().isInterrupted(); frames++) {
                byte[] frame = new byte[frameBytes];
                int n = record.read(frame, 0, frameBytes);
                YouMeCallBackInterfacePcm cb = pcmCallback;
                if (n > 0 && cb != null) {
                    cb.onPcmDataRecord(1, 8000, 16, n == frameBytes ? frame : Arrays.copyOf(frame, n));
                }
                Thread.sleep(Math.max(0, start + frames * 20 - System.currentTimeMillis()));
            }
        } catch (InterruptedException stopped) {
            // muted or left the channel
        } finally {
            record.stop();
            record.release();
        }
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

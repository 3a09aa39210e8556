/*
 * Collects recorded PCM handed over by the voice engine between startRecording and stopRecording
 * and sends it to ACRCloud for humming recognition off the calling thread. onPcmDataRecord appends
 * chunks to pcmBuffer only while processing is set; stopRecording clears the flag and posts the
 * buffer to RecognizeHandler on its own HandlerThread. There the synchronous recognize call runs,
 * and notifyResult passes the returned string through App.runOnUiThread to the ResultListener. The
 * engine callback, the two recording methods and the handler's cleanup all touch pcmBuffer under
 * the instance lock.
 */
package tv.telnevia.lark.game.service;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;

import com.acrcloud.rec.ACRCloudClient;
import com.acrcloud.rec.ACRCloudConfig;
import com.acrcloud.rec.ACRCloudResult;
import com.acrcloud.rec.IACRCloudListener;
import com.acrcloud.rec.IACRCloudResultWithAudioListener;
import com.youme.voiceengine.YouMeCallBackInterfacePcm;
import com.youme.voiceengine.api;

import tv.telnevia.lark.App;
import tv.telnevia.lark.common.sound.Logger;
import tv.telnevia.lark.common.view.ToastUtil;

/**
 * 描述：ai 哼唱识别（ACRCloud）
 */

public class HummingRecognizer implements IACRCloudListener, IACRCloudResultWithAudioListener, YouMeCallBackInterfacePcm {

    private static HummingRecognizer instance;
    private ACRCloudClient recognizer;
    private ACRCloudConfig config = new ACRCloudConfig();
    private boolean ready = false;
    private boolean processing = false;
    /**
     * Overwritten by every recorded PCM chunk, capturing or not, and read on the handler thread,
     * so recognition uses the format of the latest chunk.
     */
    private int sampleRate;
    private int channelCount;
    /**
     * Null until the first chunk of a capture arrives.
     */
    private byte[] pcmBuffer = null;
    private String result;

    private HandlerThread handlerThread;
    private RecognizeHandler handler;
    private ResultListener listener;

    private HummingRecognizer(Context context) {
        this.config.acrcloudListener = this;
        this.config.context = context;
        this.config.host = App.acrHost;
        this.config.accessKey = App.acrAccessKey;
        this.config.accessSecret = App.acrAccessSecret;
        this.config.hostAuto = "";
        this.config.accessKeyAuto = "";
        this.config.accessSecretAuto = "";

        // recognize below passes the rate and channels reported by the voice engine, not these
        // recorder values.
        this.config.recorderConfig.rate = 8000;
        this.config.recorderConfig.channels = 1;
        this.config.recorderConfig.isVolumeCallback = true;
        this.config.recorderConfig.source = 0;
        this.recognizer = new ACRCloudClient();
        this.ready = this.recognizer.initWithConfig(this.config);
        // Registers this object for the voice engine's PCM callbacks, which feed onPcmDataRecord.
        api.setPcmCallbackEnable(this, 2);
        startThread();
    }

    /**
     * The first caller's context goes into the config; later calls return the same object and
     * ignore their context.
     */
    public static HummingRecognizer getInstance(Context context) {
        if (instance == null) {
            instance = new HummingRecognizer(context);
        }
        return instance;
    }

    private void startThread() {
        handlerThread = new HandlerThread("acrcloud-thread");
        handlerThread.start();
        handler = new RecognizeHandler(handlerThread.getLooper());
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * A repeated call while capturing does nothing, so the buffer is only discarded when a new
     * capture begins.
     */
    public synchronized void startRecording() {
        if (!this.processing) {
            ToastUtil.showCached("开始 pcm 采集");
            pcmBuffer = null;
            Logger.logDebug("ACRCloudUtil", "开始 pcm 采集 start，mProcessing ：" + this.processing);
            this.processing = true;
        }
    }

    /**
     * If no chunk arrived, a null buffer is posted and the handler skips it, so the listener gets
     * no result for that capture.
     */
    public synchronized void stopRecording() {
        Logger.logDebug("ACRCloudUtil", "停止pcm采集 stop ，mProcessing ：" + this.processing);
        if (this.processing) {
            ToastUtil.showCached("停止pcm采集, 开始ai识别");
            this.processing = false;
            // send buffer data to recognize
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = pcmBuffer;
            handler.sendMessage(msg);
        }
    }

    /**
     * Results are taken from recognize's return value in RecognizeHandler, not from these listener
     * callbacks.
     */
    @Override
    public void onResult(ACRCloudResult state) {

    }

    @Override
    public void onResult(String result) {
    }

    @Override
    public void onVolumeChanged(double volume) {
    }

    /**
     * Example: chunks of 320 and 160 bytes give a new 480-byte array with the older bytes first;
     * the first chunk is kept by reference, and each later chunk replaces pcmBuffer with a fresh
     * array.
     */
    @Override
    public synchronized void onPcmDataRecord(int channels, int samplerate, int bitdepth, byte[] data) {
        this.channelCount = channels;
        this.sampleRate = samplerate;
        if (this.processing) {
            if (pcmBuffer == null) {
                pcmBuffer = data;
            } else {
                byte[] buffer = new byte[pcmBuffer.length + data.length];
                System.arraycopy(pcmBuffer, 0, buffer, 0, pcmBuffer.length);
                System.arraycopy(data, 0, buffer, pcmBuffer.length, data.length);
                pcmBuffer = buffer;
            }
        }
    }

    @Override
    public void onPcmDataMix(int channels, int samplerate, int bitdepth, byte[] data) {

    }

    @Override
    public void onPcmDataRemote(int channels, int samplerate, int bitdepth, byte[] data) {

    }

    /**
     * The listener is read when the Runnable runs, not when the result is posted.
     */
    private void notifyResult(final String result) {
        App.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Runs on the acrcloud-thread looper, so recognitions happen one at a time in the order
     * stopRecording posted them.
     */
    public class RecognizeHandler extends android.os.Handler {

        public RecognizeHandler(android.os.Looper lp) {
            super(lp);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    byte[] buffer = (byte[]) msg.obj;
                    if (buffer != null) {
                        result = recognizer.recognize(buffer, buffer.length, sampleRate, channelCount,
                                ACRCloudConfig.RecognizerType.HUMMING);
                        notifyResult(result);
                        Logger.logDebug("ACRCloudUtil", result);
                        result = "";
                        // Only the recognized capture's buffer is dropped; a new capture's stays.
                        synchronized (HummingRecognizer.this) {
                            if (pcmBuffer == buffer) {
                                pcmBuffer = null;
                            }
                        }
                    }
                    break;
            }
        }
    }

    public interface ResultListener {
        void onResult(String value);
    }
}

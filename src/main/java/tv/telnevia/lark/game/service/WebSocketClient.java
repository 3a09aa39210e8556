/*
 * Keeps one game WebSocket connection alive: it opens the socket, pings, retries after drops and
 * resends reliable messages until the server acknowledges them. Socket callbacks run on the
 * library's threads, while pings, reconnect checks, resends and the open and push notifications
 * are queued as Message codes 0 to 5 on one HandlerThread through SocketHandler. Incoming text
 * goes through handleBusinessMessage, which refreshes the heartbeat time, drops acknowledged
 * entries from pkResults and transmissions, or acks and forwards other messages to the
 * IWebSocketPushListener. Sends return false until connect has created a client, and exitRoom or
 * disconnect turns automatic reconnect off.
 */
package tv.telnevia.lark.game.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import tv.telnevia.lark.common.sound.Logger;
import tv.telnevia.lark.game.data.IWebSocketPushListener;

/**
 * 描述：游戏 WebSocket 连接，负责心跳、重连及结果重发
 */

public class WebSocketClient {

    private static volatile WebSocketClient instance = null;

    private final String TAG = "WebSocketImpl";
    private URI uri;
    /**
     * 最大重连次数，为 3 时最多重连 4 次
     */
    private final int retryLimit = 3;
    /**
     * Reconnect attempts since the socket was last seen open; reset by connect and by a check that
     * finds the socket open.
     */
    private int retryCount;

    /**
     * Seconds allowed since the last msg_id 5 reply before sendPing reports onNetWorkError(1);
     * lastHeartbeatTime of 0 means no reply yet and skips the check.
     */
    private final int heartbeatLimit = 6;
    private long lastHeartbeatTime = 0L;
    private org.java_websocket.client.WebSocketClient client;
    private String pingMessage = "";
    private String exitMessage = "";
    private HandlerThread thread;
    private SocketHandler handler;
    private IWebSocketPushListener pushListener;
    private volatile boolean autoReconnect = true;
    private boolean unlimitedRetry = false;
    /**
     * Pending game results keyed by pk id, each removed only by a msg_id 9 reply or by disconnect.
     */
    private SparseArray<String> pkResults;
    private SparseArray<String> transmissions;


    /**
     * instance is volatile so the double-checked lock hands other threads a fully built object;
     * the context is only passed on the first call.
     */
    public static WebSocketClient getInstance(Context context) {
        if (instance == null) {
            synchronized (WebSocketClient.class) {
                if (instance == null) {
                    instance = new WebSocketClient(context);
                }
            }
        }
        return instance;
    }


    public void connect(String url) {
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (uri == null) {
            return;
        }
        // Closing the previous client first leaves autoReconnect false, so that socket's close
        // does not schedule a reconnect for the new one.
        disconnect();

        Logger.logInfo(TAG,"connect:" + url);
        client = new org.java_websocket.client.WebSocketClient(uri, new Draft_6455(), null , 0) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                Logger.logInfo(TAG,"onOpen:" + handshakedata);
                onOpened();
            }

            @Override
            public void onMessage(String message) {
                handleBusinessMessage(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Logger.logInfo(TAG,"onClose:" + "autoReconnect," + autoReconnect + reason + ", code:" + code + ",remote:" + remote);
                // The this == client test ignores closes from a replaced socket, and
                // hasMessages(3) keeps a second retry chain from starting while one is queued; the
                // first check runs 600 ms after the close.
                if (this == client && autoReconnect && !handler.hasMessages(3)) {
                    handler.sendEmptyMessageDelayed(3,
                            600);
                }
            }

            @Override
            public void onError(Exception ex) {
                Logger.logInfo(TAG,"onError: "  + "autoReconnect," + autoReconnect + " connectTime " + retryCount);
            }
        };


        // 0 turns off the library's lost-connection check, leaving liveness to the heartbeat in
        // sendPing.
        client.setConnectionLostTimeout(0);
        client.connect();

        Logger.logInfo(TAG,"connect:" + url);
        // These resets run after connect() has started the connection and undo the autoReconnect
        // false that disconnect left.
        retryCount = 0;
        autoReconnect = true;
        unlimitedRetry = false;
    }


    public void setAutoReconnect(boolean autoReconnect) {
        Logger.logInfo(TAG,"setAutoReconnect:" + autoReconnect);
        this.autoReconnect = autoReconnect;
    }

    public void setPushListener(IWebSocketPushListener pushListener) {
        this.pushListener = pushListener;
    }

    /**
     * Content is stored before sending so a failed send is still retried. Example: id 12 sent at 0
     * s goes out again at 3 s, 6 s and so on until a msg_id 9 reply with pk_id 12 arrives,
     * disconnect clears it, or client is null.
     */
    public boolean sendGameResult(int id, String content) {

        if (client == null) {
            return false;
        }
        if (pkResults == null) {
            pkResults = new SparseArray<>();
        }
        pkResults.put(id, content);
        Logger.logInfo(TAG,"sendGameResult:" + "pkId:" + id + " " + content);

        try {
            client.send(content);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        scheduleResend(id);
        return true;
    }

    /**
     * Stored until a msg_id 23 reply carries this id as seq_c. Every call schedules a check 3 s
     * later, which sends it again under the same id while it is still stored.
     */
    public boolean sendTransmission(int id, String content) {

        if (client == null) {
            return false;
        }
        if (transmissions == null) {
            transmissions = new SparseArray<>();
        }
        transmissions.put(id, content);
        Logger.logInfo(TAG,"sendTransmission:" + content);

        try {
            client.send(content);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        scheduleTransmissionCheck(id);
        return true;
    }

    /**
     * True only means the socket was open at the call; a send exception is logged and true is
     * still returned.
     */
    public boolean sendData(String message) {
        if (client == null || client.isClosed() || !client.isOpen()) {
            return false;
        }

        Logger.logInfo(TAG,"sendData:" + message);
        try {
            client.send(message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Reconnect is switched off even when the socket is already closed, so a close that follows
     * leaving the room is not retried; the exit message is built once and cached.
     */
    public void exitRoom() {
        autoReconnect = false;
        Logger.logInfo(TAG,"exitRoom:");
        if (client == null || client.isClosed() || !client.isOpen()) {
            return;
        }
        if (TextUtils.isEmpty(exitMessage)) {
            try {
                JSONObject root = new JSONObject();
                root.put("msg_id", 13);
                root.put("msg_data", new JSONObject());
                exitMessage = root.toString();
                Logger.logInfo(TAG,"exitRoom:" + exitMessage);
            } catch (JSONException e) {
            } catch (Exception e) {
            }
        }
        sendData(exitMessage);
    }

    public void setUnlimitedRetry(boolean unlimitedRetry) {
        this.unlimitedRetry = unlimitedRetry;
    }

    /**
     * Clears pending game results but not transmissions. Ping (0) and reconnect (3) messages are
     * removed, so a reconnect queued for this socket never runs against the next room's. Queued
     * resend messages still run later against a null client.
     */
    public void disconnect() {
        if (client != null) {
            autoReconnect = false;
            if (!client.isClosed()) {
                client.close();
            }
            client = null;
            handler.removeMessages(0);
            handler.removeMessages(3);
        }
        if (pkResults != null) {
            pkResults.clear();
        }
        lastHeartbeatTime = 0L;
    }

    /**
     * One looper thread per instance runs the queued pings, reconnect checks, resends and open and
     * push notifications in order.
     */
    public WebSocketClient(Context context) {

        thread = new HandlerThread("webocket-thread");
        thread.start();
        handler = new SocketHandler(thread.getLooper());
    }

    public class SocketHandler extends Handler {

        public SocketHandler(android.os.Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Codes: 0 ping, 3 reconnect check, 1 open notice, 2 push message, 4 game result
            // resend, 5 transmission resend; disconnect removes 0 and 3 by these numbers.
            switch (msg.what) {
                case 0:
                    sendPing();
                    break;
                case 3:
                    tryReconnect();
                    break;
                case 1:
                    if (pushListener != null) {
                        pushListener.onSocketOpened();
                    }
                    break;
                case 2:
                    if (pushListener != null) {
                        String message = (String) msg.obj;
                        pushListener.onPushMessage(message);
                    }
                    break;
                case 4:
                    int pkId = (Integer) msg.obj;
                    resendGameResult(pkId);
                    break;
                case 5:
                    int seqC = (Integer) msg.obj;
                    resendTransmission(seqC);
                    break;
            }
        }
    }

    /**
     * The limit test runs before the increment, so counts 0 to 3 each get an attempt and the check
     * at 4 returns, ending the chain. Each attempt queues the next check 3 s later; a check that
     * finds the socket open, or no client, resets the count and queues nothing.
     */
    private void tryReconnect() {

        if (client != null) {
            Logger.logInfo(TAG,"tryReconnect: " + retryCount + " unlimited:" + unlimitedRetry + " " + "mClient:" + client + " isClose:" + client.isClosed() + " " + client.isClosing() + " " + "open:" + client.isOpen());
        }
        if (client != null && (client.isClosed() || !client.isOpen() || client.isClosing())) {
            if (retryCount > retryLimit && !unlimitedRetry) {
                return;
            }
            retryCount++;

            if (retryCount > 0 && pushListener != null) {
                pushListener.onNetWorkError(0);
            }
            handler.sendEmptyMessageDelayed(3, 3000);
            try {
                Logger.logInfo(TAG,"reconnect: " + retryCount);
                client.reconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            retryCount = 0;
        }
    }

    /**
     * Reschedules itself every 3 s only while the socket is open, so the loop stops on close; code
     * 0 is only queued here, so the loop starts when a msg_id 2 reply with code 0 calls this on
     * the socket thread.
     */
    private void sendPing() {
        if (client == null || client.isClosed() || !client.isOpen()) {
            Logger.logInfo(TAG,"doPingJob return");
            return;
        }

        Logger.logInfo(TAG,"doPingJob");
        if (TextUtils.isEmpty(pingMessage)) {
            try {
                JSONObject root = new JSONObject();
                root.put("msg_id", 4);
                root.put("msg_data", new JSONObject());
                pingMessage = root.toString();
            } catch (JSONException e) {
            } catch (Exception e) {
            }
        }

        try {
            client.send(pingMessage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        long now = System.currentTimeMillis();
        // Whole seconds: 6,999 ms since the last reply gives 6 and no error, 7,000 ms gives 7 and
        // reports 1; the report repeats on each ping while replies stay late.
        if (lastHeartbeatTime > 0 && (now - lastHeartbeatTime) / 1000 > heartbeatLimit) {
            if (pushListener != null) {
                pushListener.onNetWorkError(1);
            }
        }

        handler.sendEmptyMessageDelayed(0, 3000);
    }

    private void scheduleResend(int pkId) {
        Message msg = handler.obtainMessage();
        msg.what = 4;
        msg.obj = pkId;

        handler.sendMessageDelayed(msg, 3000);
    }

    private void scheduleTransmissionCheck(int id) {
        Message msg = handler.obtainMessage();
        msg.what = 5;
        msg.obj = id;
        handler.sendMessageDelayed(msg, 3000);
    }

    /**
     * Re-entering sendGameResult stores the same content again and queues the next check, which
     * forms the 3 s loop.
     */
    private void resendGameResult(int id) {
        if (pkResults != null && pkResults.indexOfKey(id) >= 0) {
            String message = pkResults.get(id);
            if (!TextUtils.isEmpty(message)) {
                sendGameResult(id, message);
            }
        }
    }

    private void resendTransmission(int id) {
        if (transmissions != null && transmissions.indexOfKey(id) >= 0) {
            String message = transmissions.get(id);
            if (!TextUtils.isEmpty(message)) {
                sendTransmission(id, message);
            }
        }
    }

    /**
     * If building failed before msg_id was set, root has no keys and nothing is sent; sendData
     * also drops the ack while the socket is not open.
     */
    private void sendSeqAck(int seq) {
        JSONObject root = new JSONObject();
        try {
            root.put("msg_id", 21);
            JSONObject data = new JSONObject();
            data.put("seq", seq);
            root.put("msg_data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (root.keys().hasNext()) {
            sendData(root.toString());
        }
    }

    /**
     * Posting code 1 makes onSocketOpened run on the handler thread rather than the socket thread.
     */
    private void onOpened() {
        if (client != null && !client.isClosed()) {
            handler.obtainMessage(1).sendToTarget();
        }
    }

    private void handleBusinessMessage(String message) {

        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject root = new JSONObject(message);
                int messageId = root.optInt("msg_id");
                JSONObject content = root.optJSONObject("msg_data");
                Logger.logInfo(TAG,"onBusinessMessage:" + message);
                switch (messageId) {
                    case 2:
                        Logger.logInfo(TAG,"onHeartBeat:" + message);
                        // Code 0 starts or continues the ping loop; any other code turns reconnect
                        // off and reports the server's msg and code through onClosed.
                        int code = content.optInt("code");
                        if (code == 0) {
                            sendPing();
                        } else {
                            String msg = content.optString("msg");
                            autoReconnect = false;
                            pushListener.onClosed(msg, code);
                        }
                        break;
                    case 5:
                        Logger.logInfo(TAG,"onHeartBeatResponse:" + message);
                        lastHeartbeatTime = System.currentTimeMillis();
                        break;
                    case 9:
                        Logger.logInfo(TAG,"onReportResponse:" + message);
                        int id = content.optInt("pk_id");
                        // Only a positive pk_id removes an entry.
                        if (id > 0) {
                            removeGameResult(id);
                        }
                        break;
                    case 23:
                        int seqC = content.optInt("seq_c");
                        if (seqC > 0) {
                            removeTransmission(seqC);
                        }
                        break;
                    default:
                        // The seq ack, 0 when absent, goes out before the raw message is forwarded
                        // as code 2 to the handler thread.
                        sendSeqAck(content.optInt("seq", 0));
                        handler.obtainMessage(2, message).sendToTarget();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void removeGameResult(int id) {
        if (pkResults != null && pkResults.indexOfKey(id) >= 0) {
            pkResults.delete(id);
        }
    }

    private void removeTransmission(int id) {
        if (transmissions != null && transmissions.indexOfKey(id) >= 0) {
            transmissions.delete(id);
        }
    }
}

/*
 * Runs one game room session: it asks the server for a room, opens the game WebSocket, logs in,
 * turns each pushed message into GameMsgModel updates plus an activity event, and sends the
 * player's answers back. Control goes requestRoom, then connectSocket, then onSocketOpened and
 * loginRoom; pushes arrive through onPushMessage and are handled on the UI thread. roomBean must
 * be set with setRoomBean before requestRoom, exitRoom or the chat calls. currentQuestionId, set
 * by server messages and by sendQuestionStart, ties outgoing end and score messages and music
 * playback to one question. Humming is recorded through HummingRecognizer, whose onResult callback
 * here checks the match and sends the score.
 */
package tv.telnevia.lark.game.room2;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import tv.telnevia.lark.App;
import tv.telnevia.lark.YouMeSdkCallBackProxy;
import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.api.model.SocketMsgData;
import tv.telnevia.lark.common.BaseCompatActivity;
import tv.telnevia.lark.common.ValueHolder;
import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.common.sound.Logger;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.game.download.MusicDownloader;
import tv.telnevia.lark.game.service.GameUtil;
import tv.telnevia.lark.game.service.HummingRecognizer;
import tv.telnevia.lark.game.service.WebSocketClient;
import tv.telnevia.lark.game.data.IWebSocketPushListener;
import tv.telnevia.lark.game.model.AICloudResult;
import tv.telnevia.lark.game.model.AIHummingBean;
import tv.telnevia.lark.game.model.CustomRoomChatMsg;
import tv.telnevia.lark.game.model.GameMsgModel;
import tv.telnevia.lark.game.model.GameResultInfo;
import tv.telnevia.lark.game.model.GameRoomBean;
import tv.telnevia.lark.game.model.GameStartInfo;
import tv.telnevia.lark.game.model.MusicCardBean;
import tv.telnevia.lark.game.model.QuestionBean;
import tv.telnevia.lark.game.model.QuickSpeechData;
import tv.telnevia.lark.game.model.RankingInfo;
import tv.telnevia.lark.game.model.RoomUsersInfo;
import tv.telnevia.lark.game.model.SegueInfo;
import tv.telnevia.lark.game.model.SingResultInfo;
import tv.telnevia.lark.game.services.PlayMusicService;
import tv.telnevia.lark.im.RongImManager;
import tv.telnevia.lark.login.session.UserSession;

/**
 * 游戏房间管理类，持有 socket 连接的引用，处理 socket 消息，和 UI 层回调
 */

public class GameRoomManager extends ValueHolder implements HummingRecognizer.ResultListener,IWebSocketPushListener {

    /**
     * Single shared manager; getInstance creates it and destroy clears it.
     */
    private static GameRoomManager instance;

    /**
     * Supplies room type, tag, address and room id to requests, login and chat calls.
     */
    private GameRoomBean roomBean;


    private YouMeSdkCallBackProxy       youMeProxy;/*语音通道*/
    private RongImManager               chatManager;/*会话消息通道*/

    private HummingRecognizer           hummingRecognizer;/*AI 语音识别*/
    private WebSocketClient             socketClient;/*游戏流程服务通道*/


    private BaseCompatActivity activity;

    private GameMsgModel     msgModel;
    private MKUser           user;
    private Context context;

    private Gson     gson;
    /**
     * Keep-alive JSON, built on the first sendKeepAlive and reused after that.
     */
    private String keepAliveMessage = "";
    /**
     * Question number as set by the server or by sendQuestionStart; 0 means no current question.
     */
    private int    currentQuestionId = 0;

    private GameRoomManager(Context context) {
        this.context = context;
        msgModel = GameMsgModel.getInstance();
        user = UserSession.loadUser();
        hummingRecognizer = HummingRecognizer.getInstance(context);
        hummingRecognizer.setResultListener(this);
        youMeProxy = YouMeSdkCallBackProxy.getInstance();
        chatManager = RongImManager.getInstance();
        // Only an activity context gets socket events and close notices; any other context leaves
        // activity null, and those callbacks then do nothing.
        if (this.context instanceof BaseCompatActivity) {
            this.activity = (BaseCompatActivity) this.context;
        }

        // The request is asynchronous, so msgModel gets its speech data some time after
        // construction returns.
        loadQuickSpeech();
    }

    public static GameRoomManager getInstance(Context context) {
        // The context passed on the first call is kept for the life of the instance; later calls
        // ignore their argument until destroy clears it.
        if (instance == null) {
            instance = new GameRoomManager(context);
        }
        return instance;
    }


    /**
     * Expects an instance to exist; it leaves the room before dropping the reference, so the next
     * getInstance builds a fresh manager.
     */
    public static void destroy() {
        //退出socket
        instance.exitRoom();

        instance = null;
    }

    public void setRoomBean(GameRoomBean roomBean) {
        this.roomBean = roomBean;
    }

    public void requestRoom(int roomType, int tagId) {
        // Room type and tag come from roomBean, so setRoomBean must run first. On success the
        // server's address and room id are copied into roomBean before connecting, because
        // connectSocket and loginRoom read them from there. onError does nothing, so no socket is
        // opened on failure.
        GameUtil.requestGameRoom(roomBean.getRoomType(), roomBean.getTagId(), new GameUtil.RoomJoinCallback() {

            @Override
            public void onSuccess(GameRoomBean data, String msg, int requestCode) {
                roomBean.setAddr(data.getAddr());
                roomBean.setRoomId(data.getRoomId());
                connectSocket(data.getAddr());
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }


    public void connectSocket(String addr) {
        if(socketClient == null){
            socketClient = WebSocketClient.getInstance(App.getContext());
        }

        // The listener is set before connect so onSocketOpened, and with it loginRoom, reaches
        // this instance; the address itself is read from roomBean.
        socketClient.setPushListener(this);
        if (socketClient != null) {
            socketClient.connect(roomBean.getAddr());
        }
    }


    @Override
    public void onSocketOpened() {
        // Login needs an open socket, so it is sent only from this callback.
        loginRoom();
    }

    @Override
    public void onPushMessage(final String msg) {
        // Handling is posted to the UI thread, so msgModel updates and activity.handleEvent run
        // there.
        App.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleSocketMessage(msg);
            }
        });
    }

    @Override
    public void onClosed(final String description, final int code) {
        App.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    // Close code 2 switches unlimited retry off, and sendKeepAlive switches it
                    // back on. The activity then gets event 140 with the close code, but only
                    // while it is not finishing.
                    if (code == 2 && socketClient != null) {
                        socketClient.setUnlimitedRetry(false);
                    }
                  activity.handleEvent(140,code);
                }
            }
        });
    }

    @Override
    public void onNetWorkError(int code) {
        App.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.isFinishing();
                }
            }
        });
    }


    /**
     * socket 成功建立连接时登录房间
     */
    private void loginRoom() {
        // Skipped until both the socket and the room data exist. The join message carries tag,
        // type, room id and the session token, and nothing is sent if the builder returns an empty
        // string.
        if (socketClient != null && roomBean != null) {
            String myToken = UserSession.getToken();
            String jsonString = GameUtil.buildJoinMessage(roomBean.getTagId(), roomBean.getRoomType(), roomBean.getRoomId(), myToken);
            Logger.logDebug(TAG,"loginRoomServer" + roomBean.getTagId() + " "+roomBean.getRoomType());
            if (!TextUtils.isEmpty(jsonString)) {
                socketClient.sendData(jsonString);
            }
        }
    }

    /**
     * 标记用户关系，房间满员时发送通知
     *
     * @param data 房间所有人员信息
     */
    private void notifyRoomFull(RoomUsersInfo data) {
        // Relations are marked against the current user's uid before the full check; event 185 is
        // posted on every full user list, so repeated full lists post it again.
        data.markRelation(user.getUid());
        if (data.isFull()) {
            EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<>(185, ""));
        }
    }

    /**
     * 给 socket 发送心跳
     */
    public void sendKeepAlive() {
        // Builds {"msg_id":39,"msg_data":{}} on first use. Each beat turns unlimited retry back
        // on, undoing the switch-off on close code 2. It needs socketClient, so connectSocket must
        // have run.
        if(TextUtils.isEmpty(keepAliveMessage)){
            JSONObject json = new JSONObject();
            try {
                json.put("msg_id",39);
                json.put("msg_data",new JSONObject());
                keepAliveMessage = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        socketClient.sendData(keepAliveMessage);
        socketClient.setUnlimitedRetry(true);
    }

    /**
     * 发送开始答题
     *
     * @param questionId 题目 id
     */
    public void sendQuestionStart(int questionId) {
        // Stored before sending so later sendQuestionEnd and sendScore carry the same id; for
        // example sendQuestionStart(3) makes a following sendScore(1) report question 3.
        currentQuestionId = questionId;
        String questionStartMessage = GameUtil.buildQuestionMessage(questionId);
        Logger.logDebug(TAG,"sendQuestionStart：" +questionId);
        if (!TextUtils.isEmpty(questionStartMessage)) {
            socketClient.sendData(questionStartMessage);
        }
    }

    /**
     * 离开游戏房间就清空缓存数据
     */
    public void exitRoom() {
        // Stopping music and resetting the id to 0 come first, so a later startMusic plays nothing
        // until a new question arrives. The chat room quit reads roomBean, so it must be set.
        stopMusic();
        currentQuestionId = 0;
        if (socketClient != null) {
            Logger.logDebug(TAG,"exitRoom:finish on room activity");
            socketClient.exitRoom();
            socketClient.disconnect();
        }
        chatManager.quitChatRoom(roomBean.getRoomId());
    }

    /**
     * 处理 socket 消息，和调用 UI 层 activity 回调
     *
     * @param jsonString socket 上行数据
     */
    private void handleSocketMessage(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject json = new JSONObject(jsonString);
                int msgId = json.optInt("msg_id");

                if (gson == null) {
                    gson = new Gson();
                }
                JSONObject data = json.optJSONObject("msg_data");

                // Every message is expected to carry a msg_data object, since it is read here
                // before the id is checked.
                int seqId = data.optInt("seq");

                //过滤掉不感兴趣的消息type
                if (3 != msgId && 10 != msgId && 40 != msgId) {
                    // Ids 3, 10 and 40 update users, pass-through data and rankings without
                    // replacing msgModel's last message id.
                    msgModel.setMsgId(msgId);
                }
                // Stays null unless the message names a seat (ids 10, 31, 37, 38); it is passed to
                // the activity for every id, including ids no case handles.
                Integer seatNum = null;
                switch (msgId) {
                    case 2://登录结果
                        // A positive code turns auto reconnect off; zero or a missing code leaves
                        // it on.
                        if (data.optInt("code") > 0) {
                            socketClient.setAutoReconnect(false);

                            String errorMessage = data.optString("msg");

                        }
                        break;
                    case 3://房间用户信息
                        // Typed cases reparse the whole message string into SocketMsgData and take
                        // its payload with getMsgData.
                        SocketMsgData<RoomUsersInfo> source = gson.fromJson(jsonString, new TypeToken<SocketMsgData<RoomUsersInfo>>() {
                        }.getType());
                        notifyRoomFull(source.getMsgData());
                        msgModel.setUsersInfo(source.getMsgData());
                        break;
                    case 10://透传消息
                        JSONObject message = data.optJSONObject("msg");
                        if (message != null) {
                            // For pass-through messages the inner msg's type is forwarded in the
                            // seat argument; a missing msg leaves it null.
                            seatNum = message.optInt("type");
                        }
                        break;
                    case 6://游戏开始
                        SocketMsgData<GameStartInfo> gameStartInfo = gson.fromJson(jsonString, new TypeToken<SocketMsgData<GameStartInfo>>() {
                        }.getType());
                        // Start info is stored before caching because cacheQuestionAudio reads the
                        // question list back from msgModel.
                        msgModel.setStartInfo(gameStartInfo.getMsgData());
                        cacheQuestionAudio();
                        break;
                    case 31://切换题目
                        SocketMsgData<SegueInfo> segueData = gson.fromJson(jsonString, new TypeToken<SocketMsgData<SegueInfo>>() {
                        }.getType());

                        // The segue both moves currentQuestionId and records it as the server id,
                        // so startMusic and later end and score messages follow the switch.
                        currentQuestionId = segueData.getMsgData().getQuestionId();
                        seatNum = segueData.getMsgData().getSeatNum();
                        msgModel.setSegueInfo(segueData.getMsgData());
                        msgModel.setServerId(currentQuestionId);
                        break;
                    case 25://游戏结果
                        SocketMsgData<GameResultInfo> resultInfo = gson.fromJson(jsonString, new TypeToken<SocketMsgData<GameResultInfo>>() {
                        }.getType());
                        msgModel.setGameResultInfo(resultInfo.getMsgData());
                        ToastUtil.showCached("游戏结束");
                        break;
                    case 33://题目开始
                        // Unlike the segue, this message sets the question id without a seat.
                        currentQuestionId = data.optInt("question_id");
                        msgModel.setServerId(currentQuestionId);
                        break;
                    case 37://演唱结果
                        SocketMsgData<SingResultInfo> signData = gson.fromJson(jsonString, new TypeToken<SocketMsgData<SingResultInfo>>() {
                        }.getType());
                        SingResultInfo signResult = signData.getMsgData();
                        seatNum = signResult.getSeatNum();
                        msgModel.setServerId(signResult.getQuestionId());
                        msgModel.setSingResultInfo(signResult);

                        if(msgModel.getRankingInfo()!=null){
                            // The ranking is changed only if one already arrived through message
                            // 40; the singer's seat and out flag update that player's state.
                            msgModel.getRankingInfo().updateUserState(seatNum,signResult.getOut());
                        }

                        break;
                    case 38://答题座位
                        seatNum = data.optInt("seat_num");
                        break;
                    case 35://玩家抢题状况
                        // getInt throws when seat_num is missing; the catch below then also skips
                        // the activity callback for this message.
                        int snatchedSeat = data.getInt("seat_num");
                        msgModel.setSnatchedSeat(snatchedSeat);
                        break;
                    case 40://当前答题的排行信息
                        SocketMsgData<RankingInfo> rankingData = gson.fromJson(jsonString, new TypeToken<SocketMsgData<RankingInfo>>() {
                        }.getType());
                        // The relation is marked against the current user's uid before storing, so
                        // readers of msgModel see it already set.
                        rankingData.getMsgData().markRelation(user.getUid());
                        msgModel.setRankingInfo(rankingData.getMsgData());

                        break;
                }

                // Every parsed message, handled or not, reaches the activity with its id and seat,
                // unless parsing threw first.
                if (activity != null) {
                    activity.handleEvent(msgId, seatNum);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 准备通道信息
     */
    public void joinChatRoom() {
        // Without a room id the chat join is skipped.
        if (!TextUtils.isEmpty(roomBean.getRoomId())) {
            chatManager.joinChatRoom(roomBean.getRoomId());
        }
    }


    /**
     * 聊天
     */
    public void sendChatMessage(String msg) {
        chatManager.sendTextMessage(roomBean.getRoomId(), msg);


        // The count is raised locally, then the full total is reported; for example the fifth
        // message sends speak_count 5.
        msgModel.setSpeakCount(msgModel.getSpeakCount()+1);
        reportSpeakCount(roomBean.getRoomId(), msgModel.getSpeakCount());

    }

    public void sendCustomMessage(CustomRoomChatMsg customMsg){
        chatManager.sendCustomMessage(roomBean.getRoomId(),customMsg);
    }

    /**
     * 哼唱
     */
    public void startRecording() {
        hummingRecognizer.startRecording();
    }


    /**
     * 哼唱识别结果回调
     */
    @Override
    public void onResult(String text) {

        // No score is sent when the activity is gone or finishing or the text is empty; on every
        // other path exactly one score goes out.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(text)) {
            return;
        }

        if (gson == null) {
            gson = new Gson();
        }

        AICloudResult result = gson.fromJson(text, new TypeToken<AICloudResult>() {
        }.getType());

        int answer = 0;
        // Status code 0 means recognition succeeded; only that together with a title match scores
        // 1, and every other outcome sends 0.
        if (result != null && result.getStatus().getCode() == 0) {
            if (matchHummingResult(msgModel.getCurrentCard(), result) == 0) {
                ToastUtil.showCached("答题成功");
                answer = 1;
            } else {
                // A result without metadata or a humming list names no song.
                List<AIHummingBean> hummingResults = result.getMetadata() == null ? null : result.getMetadata().getHumming();
                ToastUtil.showCached("答题失败，识别出的歌曲为：" + (hummingResults == null ? "[]" : hummingResults.toString()));
            }
        } else {
            ToastUtil.showCached("歌曲识别失败，未获得有效信息");
        }
        sendScore(answer);
    }

    /**
     * 哼唱结果包含题目歌名时返回 0，否则返回 -1
     */
    private int matchHummingResult(MusicCardBean question, AICloudResult result) {
        // Missing metadata or an empty humming list counts as no match.
        if (result.getMetadata() == null) {
            return -1;
        }
        List<AIHummingBean> hummingResults = result.getMetadata().getHumming();
        if (hummingResults == null || hummingResults.size() <= 0) {
            return -1;
        }

        int hummingResultSize = hummingResults.size();

        for (int i = 0; i < hummingResultSize; i++) {

            // A substring test, first hit wins: a title "Song A (Live)" matches a card named "Song
            // A".
            if (hummingResults.get(i).getTitle().contains(question.getName())) {
                return 0;
            }
        }
        return -1;
    }


    /**
     * 上报当前是否可以答题
     *
     * @param can
     */
    public void sendCanAnswer(int can) {
        // Message 32 carries the can flag; optJSONObject returns the builder's own msg_data
        // object, so putting into it changes the message that is sent.
        JSONObject json = GameUtil.buildEmptyMessage(32);
        try {
            JSONObject data = json.optJSONObject("msg_data");
            data.put("can", can);
            socketClient.sendData(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendQuestionEnd() {
        JSONObject json = GameUtil.buildEmptyMessage(34);
        try {
            JSONObject data = json.optJSONObject("msg_data");
            // Uses currentQuestionId, so it reports 0 before any question or after exitRoom.
            data.put("question_id", currentQuestionId);
            socketClient.sendData(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 哼唱结束，通知识别中并停止录音
     */
    public void sendFinishedSinging() {

        // The room is told recognition is under way before the recorder stops.
        sendRecognizing();
        hummingRecognizer.stopRecording();

        Logger.logVerbose("MusicRoomFragment", "sendFinishedSinging, 上报哼唱结果" );

    }

    /**
     * 通知对端 AI 识别中
     */
    public void sendRecognizing() {
        // Message 8 goes out through sendTransmission with first argument 1 rather than sendData;
        // its inner msg of type 1 carries the display text.
        JSONObject json = GameUtil.buildEmptyMessage(8);
        try {
            JSONObject data = json.optJSONObject("msg_data");
            data.put("seq_c", 1);
            JSONObject msg = new JSONObject();
            msg.put("type", 1);
            msg.put("content", "AI识别中...");
            data.put("msg", msg);
            socketClient.sendTransmission(1,json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 哼唱结束，上传结果分数
     */
    public void sendScore(int score) {
        // Message 36 pairs the score with currentQuestionId; onResult passes 1 for a match and 0
        // otherwise.
        JSONObject json = GameUtil.buildEmptyMessage(36);
        try {
            JSONObject data = json.optJSONObject("msg_data");
            data.put("question_id", currentQuestionId);
            data.put("score", score);
            socketClient.sendData(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 播放乐曲
     */
    public void startMusic() {
        if(msgModel.getStartInfo() == null){
            return;
        }
        Intent musicIntent = new Intent(context, PlayMusicService.class);
        List<QuestionBean> questionBeanList = msgModel.getStartInfo().getQuestionList();
        // currentQuestionId is treated as 1-based: id 2 plays list item 1. Id 0, before a question
        // or after exitRoom, plays nothing.
        if (questionBeanList != null && currentQuestionId > 0 && questionBeanList.size() >= currentQuestionId) {
            QuestionBean.LsInfoBean lsInfoBean = msgModel.getStartInfo().getQuestionList().get(currentQuestionId - 1).getLsInfo();
            musicIntent.putExtra("type", 1);
            String audioUrl = lsInfoBean.getAudio_url();

            // A file already in audioDir is played from its local path, built the same way
            // MusicDownloader builds it; otherwise the service gets the remote URL.
            if(!MusicDownloader.isDownloaded(audioUrl)){
                musicIntent.putExtra("music_url", audioUrl);
            }else{
                String fileName = audioUrl.substring(audioUrl.lastIndexOf(File.separator));
                String pathname = MusicDownloader.audioDir + fileName;
                musicIntent.putExtra("music_url", pathname);
            }
            musicIntent.putExtra("seek_bar", true);
            context.startService(musicIntent);
        }
    }

    public void stopMusic() {
        // Does nothing without a context; exitRoom calls this before closing the socket.
        if(context != null) {
            Intent musicIntent = new Intent(context, PlayMusicService.class);
            musicIntent.putExtra("type", 2);
            context.stopService(musicIntent);
        }
    }

    /**
     * 缓存所有题目的音频
     */
    private void cacheQuestionAudio(){

        // Downloads go to external storage, so nothing is queued when its root cannot be written.
        File target = new File(Environment.getExternalStorageDirectory().toString());
        if(!target.canWrite()){
            return;
        }

        GameStartInfo startQuestions = msgModel.getStartInfo();
        if(startQuestions == null || startQuestions.getQuestionList() == null){
            return;
        }

        List<QuestionBean> beans = startQuestions.getQuestionList();
        int beansSize = beans.size();
        for(int i = 0;i<beansSize;i ++){
            QuestionBean bean = beans.get(i);
            // Null entries are skipped; each remaining URL is queued only if its file is missing,
            // and MusicDownloader also ignores URLs already in flight.
            if(bean == null){
                continue;
            }
            QuestionBean.LsInfoBean lsBean = bean.getLsInfo();
            if(!MusicDownloader.isDownloaded(lsBean.getAudio_url())){
                MusicDownloader.downloadAudio(lsBean.getAudio_url());
            }
        }

    }

    private void loadQuickSpeech(){
        // Runs once per manager from the constructor. Speech data is stored only when the response
        // code is 0 and data is present, and a non-empty error message is shown as a toast.
        new HttpRequest.Builder()
                .setUrl(ApiUrls.quickSpeakList)
                .build()
                .getJson(new ApiCallback<ResultData<QuickSpeechData>>() {
                    @Override
                    public void onSuccess(ResultData<QuickSpeechData> data, String msg, int requestCode) {
                        if(data.getCode() == 0 && data.getData()!=null){
                            msgModel.setSpeechData(data.getData());
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showCached(msg);
                        }
                    }
                });
    }

    private void reportSpeakCount(String roomId,int count){
        // Sends the room id and the running speak count; the response is not used.
        new HttpRequest.Builder()
                .setUrl(ApiUrls.speakStat)
                .addParam("room_id",roomId)
                .addParam("speak_count",count)
                .build()
                .postJson(new ApiCallback<ResultData<Object>>(){

                    @Override
                    public void onSuccess(ResultData<Object> data, String msg, int requestCode) {
                        data.getCode();
                    }

                    @Override
                    public void onError(int code, String msg) {
                    }
                });
    }
}

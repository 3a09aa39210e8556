/*
 * Hosts one game room and swaps its screens inside R.id.layout_main: a matching screen first, then
 * ready, the in-game screen and a result screen. onCreate shows the matching screen, then initRoom
 * binds the shared room manager, the message model and the voice callback before it reads the
 * GameRoomBean from the intent. With that bean it either connects straight to the room's address
 * or requests a room by type and tag. Room events arrive in handleEvent, which picks the next
 * screen from the event and the model's state and then hands the event on to the current
 * SlideFragment. EventBus messages and Handler messages reach it through onEventMainThread and
 * handleMessage, and finish tears down sounds, voice channels and the room singletons.
 */
package tv.telnevia.lark.game;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.youme.voiceengine.api;

import org.greenrobot.eventbus.EventBus;

import tv.telnevia.lark.App;
import tv.telnevia.lark.R;
import tv.telnevia.lark.YouMeSdkCallBackProxy;
import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.common.BaseUIActivity;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.common.sound.Logger;
import tv.telnevia.lark.common.sound.PermissionUtils;
import tv.telnevia.lark.common.sound.SoundManager;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.game.data.IMusicRoom;
import tv.telnevia.lark.game.data.youme.ChannelEvent;
import tv.telnevia.lark.game.model.CustomRoomChatMsg;
import tv.telnevia.lark.game.model.GameMsgModel;
import tv.telnevia.lark.game.model.GameRoomBean;
import tv.telnevia.lark.game.model.GamingUserInfo;
import tv.telnevia.lark.game.model.RankingInfo;
import tv.telnevia.lark.game.model.UserGameRecord;
import tv.telnevia.lark.game.room2.GameRoomManager;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.user.model.SimpleUser;
import tv.telnevia.lark.view.PermissionTipDialog;

/**
 * 独立唱游戏的房间界面
 */
public class MusicRoomActivity extends BaseUIActivity {

    /**
     * Logged-in user loaded in initRoom; its uid is the identity used to join the voice channel,
     * and its nick and photo fill outgoing enter messages.
     */
    private MKUser user;
    private GameMsgModel msgModel;
    private GameRoomManager roomController;
    private YouMeSdkCallBackProxy sdkCallback;
    /**
     * Room description read from the launching intent; it stays null when the intent has no
     * extras, and loadRoom then does nothing.
     */
    private GameRoomBean roomInfo;

    private PermissionTipDialog permissionDialog;
    /**
     * The screen now shown; instanceof checks on it decide whether to enter the game screen, to
     * finish, or which exit animation to use, and setDirection is called on it just before it is
     * replaced.
     */
    private SlideFragment currentFragment;

    /**
     * Packs the bean as a Parcelable under "extra_info", the key handleIntent reads back.
     */
    public static void start(Activity activity, GameRoomBean bean) {
        Intent intent = new Intent(activity, MusicRoomActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_info", bean);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_room);

        // The matching screen is put in place before initRoom makes any room call.
        currentFragment = MatchingFragment.newInstance(0);
        replaceFragment(currentFragment);

        initRoom();
    }

    @Override
    protected void initViews() {
        registerEventBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the microphone check repeats each time the activity comes back
        // to the foreground.
        requestRecordPermission();
    }

    @Override
    public void finish() {
        // Resources are released right after finishing is requested, not in onDestroy; the
        // slide-to-bottom transition is applied only when leaving from the in-game screen, and
        // other screens keep the default exit.
        super.finish();
        releaseResources();
        if (currentFragment != null
                && currentFragment instanceof MusicRoomFragment) {
            overridePendingTransition(R.anim.slide_in_bottom,
                    R.anim.slide_out_bottom);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each screen switch first gives the outgoing fragment a direction so its exit slide
        // matches the incoming screen, e.g. 3 for both sides when moving to ready.
        switch (msg.what) {
            case IMusicRoom.MESSAGE_START_READY:
                if (currentFragment != null) {
                    currentFragment.setDirection(3);
                }
                currentFragment = ReadyFragment.newInstance(3);
                replaceFragment(currentFragment);
                break;

            case IMusicRoom.MESSAGE_RETURN_MATCHING:
                if (currentFragment != null) {
                    currentFragment.setDirection(4);
                }

                currentFragment = MatchingFragment.newInstance(4);
                replaceFragment(currentFragment);
                break;

            case IMusicRoom.MESSAGE_MUSIC_ROOM_EXIT:
                finish();
                break;

            // Replay returns to the matching screen and asks for a fresh room of the same type and
            // tag, and fetches the player's record again.
            case IMusicRoom.MESSAGE_MUSIC_ROOM_REPLAY:
                if (currentFragment != null) {
                    currentFragment.setDirection(4);
                }
                currentFragment = MatchingFragment.newInstance(4);
                replaceFragment(currentFragment);
                enterRoomByType();
                break;
        }
        // The base class still receives every message, including the ones handled above.
        return super.handleMessage(msg);
    }

    @Override
    public void handleEvent(int event, Object data) {

        switch (event) {
            case 3:
                // Event 3 switches screens by the model's room state: matched stops the looping
                // sound and moves to ready, matching returns to the matching screen, and any other
                // state leaves the screen as it is.
                int state = msgModel.getRoomState();
                dismissDialogs();
                if (state == GameMsgModel.STATE_MATCHED) {
                    SoundManager.getInstance().stopLoop();
                    if (currentFragment != null) {
                        currentFragment.setDirection(3);
                    }
                    currentFragment = ReadyFragment.newInstance(3);
                    replaceFragment(currentFragment);
                } else if (state == GameMsgModel.STATE_MATCHING) {
                    if (currentFragment != null) {
                        currentFragment.setDirection(4);
                    }
                    currentFragment = MatchingFragment.newInstance(4);
                    replaceFragment(currentFragment);
                }
                // The fragment receives the room state as its data instead of the original
                // payload.
                data = state;
                break;

            case 6:
                // Entry to the in-game screen waits one second and is skipped if that screen is
                // already up by then, so a repeated event does not rebuild it.
                App.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.logInfo(logTag, "WebSocketUtil.MSG_START_GAME:enterMusicRoom()");
                        if (!(currentFragment instanceof MusicRoomFragment)) {
                            enterMusicRoom();
                        }
                    }
                }, 1000);
                break;

            case 25:
                // The current game screen is told first; the result screen and voice-channel leave
                // follow two seconds later, unless the room has closed by then.
                if (currentFragment instanceof MusicRoomFragment) {
                    ((MusicRoomFragment) currentFragment).onGameOver();
                }
                App.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        dismissDialogs();
                        currentFragment = GameResultFragment.newInstance(1);
                        replaceFragment(currentFragment);
                        // Leaving all voice channels ends voice once the result screen is up; the
                        // room connection itself is not exited here.
                        api.leaveChannelAll();
                    }
                }, 2000);
                break;

            // Event 40 causes no screen change and skips the default branch's stage check; it only
            // reaches the current fragment.
            case 40:
                break;

            case 140:
                // Event 140 closes the room unless the result screen is showing, so results stay
                // visible.
                if (!(currentFragment instanceof GameResultFragment)) {
                    finish();
                }
                break;

            default:
                // For any other event, a ranking stage strictly between STAGE_START and STAGE_END
                // while the in-game screen is not up enters that screen at once.
                if (msgModel.getRankingInfo() != null) {
                    int stage = msgModel.getRankingInfo().getStage();
                    if (stage > RankingInfo.STAGE_START
                            && stage < RankingInfo.STAGE_END
                            && !(currentFragment instanceof MusicRoomFragment)) {
                        Logger.logInfo(logTag, "WebSocketUtil:" + event);
                        enterMusicRoom();
                    }
                }
        }

        // Runs after every branch, so the fragment sees event 25 before the delayed result screen
        // replaces it, and event 6 before the delayed game screen appears.
        if (currentFragment != null) {
            currentFragment.handleEvent(event, data);
        }
    }

    @Override
    public void onEventMainThread(EventBusKeyDefine.EventBusMsgData<Object> data) {
        super.onEventMainThread(data);

        // Type 183 carries a ChannelEvent, 188 a user id as Integer, 187 needs no payload and 189
        // a SimpleUser; other types are left to the base class call above.
        switch (data.getType()) {
            case 183:
                handleChannelEvent((ChannelEvent) data.getData());
                break;

            case 188:
                showUserInfoDialog((Integer) data.getData());
                break;

            case 187:
                roomController.sendKeepAlive();
                break;

            case 189: //观众进入房间
                sendUserEnterMsg((SimpleUser) data.getData());
                break;
        }
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the room is left only through the exit message, event 140 or
        // another finish call.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 切换Fragment
     *
     * @param fragment 目标Fragment
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.layout_main, fragment);
        // State loss is allowed because delayed runnables and network callbacks can switch screens
        // after the activity has saved its state, where commit would throw IllegalStateException.
        ft.commitAllowingStateLoss();
    }

    private void initRoom() {
        // The manager, model and voice callback must be bound before handleIntent, which writes
        // the room bean into the first two.
        roomController = GameRoomManager.getInstance(MusicRoomActivity.this);
        msgModel = GameMsgModel.getInstance();
        sdkCallback = YouMeSdkCallBackProxy.getInstance();
        user = UserSession.loadUser();
        handleIntent(getIntent());
        // loadRoom does nothing when no room bean arrived.
        loadRoom();
        preloadSounds();
    }

    /**
     * 进入游戏牌桌页面
     */
    private void enterMusicRoom() {
        currentFragment = MusicRoomFragment.newInstance(1);
        replaceFragment(currentFragment);
        // The voice join follows the screen switch, and joinChannel skips it when this room's
        // channel is already joined.
        joinChannel();
    }

    /**
     * 设置语音通话参数
     */
    private void setupAudio() {
        // Starts listen-only: microphone muted, speaker on at volume 70, headset monitoring and
        // automatic status sending off.
        api.setAutoSendStatus(false);
        api.setHeadsetMonitorOn(false);
        api.setMicrophoneMute(true);
        api.setSpeakerMute(false);
        api.setVolume(70);
        api.setFarendVoiceLevelCallback(100);
    }

    /**
     * 加入房间
     */
    private void joinChannel() {
        // Returns early without a user, without a room id, or when the callback proxy already
        // reports this room's channel as joined, so repeated entry calls do not join twice.
        if (user == null || TextUtils.isEmpty(roomInfo.getRoomId())
                || sdkCallback.checkChannelJoined(roomInfo.getRoomId())) {
            return;
        }

        // The numeric uid is turned into a string because the voice API takes user ids as strings.
        String uid = "" + user.getUid();
        api.joinChannelSingleMode(uid, roomInfo.getRoomId(), 5);
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        // Sounds and voice channels stop first, then the held controller exits the room before the
        // shared manager and the message model are destroyed.
        SoundManager.getInstance().stopLoop();
        SoundManager.getInstance().stopAll();
        api.leaveChannelAll();
        if (roomController != null) {
            roomController.exitRoom();
        }
        GameRoomManager.destroy();
        if (msgModel != null) {
            msgModel.destroy();
        }
    }

    /**
     * 连接房间服务器
     */
    private void connectServer() {
        // Expects roomInfo with an address; loadRoom calls it only after checking that the address
        // is not empty.
        roomController.connectSocket(roomInfo.getAddr());
    }

    /**
     * 处理传递过来的参数
     *
     * @param intent 调用者传递过来的Intent
     */
    private void handleIntent(Intent intent) {
        // Without extras roomInfo stays null and loadRoom skips room setup.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        roomInfo = intent.getExtras().getParcelable("extra_info");
        roomController.setRoomBean(roomInfo);
        msgModel.setRoomInfo(roomInfo);
    }

    private void loadRoom() {
        if (roomInfo == null) {
            return;
        }

        // With an address the socket connects directly; without one a room of this type and tag is
        // requested instead.
        if (!TextUtils.isEmpty(roomInfo.getAddr())) {
            roomController.setRoomBean(roomInfo);
            msgModel.setRoomInfo(roomInfo);
            connectServer();
        } else {
            enterRoomByType();
        }
    }

    /**
     * 进入房间
     */
    private void enterRoomByType() {
        // The player's record is fetched with each room request, both on first entry and on
        // replay.
        roomController.requestRoom(roomInfo.getRoomType(), roomInfo.getTagId());
        fetchGameRecord();
    }

    private void requestRecordPermission() {
        // A grant needs no action here; a denial shows the permission tip dialog.
        PermissionUtils.requestPermissions(MusicRoomActivity.this, 0,
                new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {

                    }

                    @Override
                    public void onDenied() {
                        showPermissionDialog();
                    }
                });
    }

    /**
     * 频道事件
     */
    private void handleChannelEvent(ChannelEvent event) {
        if (event == null) {
            return;
        }

        // Type 2 applies the audio setup only for this room's channel; type 66 goes through
        // handleEvent with the error code as data, which passes it on to the current fragment.
        switch (event.getType()) {
            case 2:
                if (event.getChannelId().equals(roomInfo.getRoomId())) {
                    setupAudio();
                }
                break;

            case 66:
                handleEvent(IMusicRoom.MESSAGE_YOUME_VOLUME, event.getErrorCode());
                break;
        }
    }

    private void fetchGameRecord() {
        new HttpRequest.Builder()
                .setUrl(ApiUrls.userRecord)
                .build()
                .getJson(new ApiCallback<ResultData<UserGameRecord>>() {
                    @Override
                    public void onSuccess(ResultData<UserGameRecord> data, String response, int requestId) {
                        // The record is stored only for code 0 with a body; other replies are
                        // dropped silently, while errors show their prompt when there is one.
                        if (data.getCode() == 0 && data.getData() != null) {
                            msgModel.setGameRecord(data.getData());
                        }
                    }

                    @Override
                    public void onError(int code, String prompt) {
                        if (!TextUtils.isEmpty(prompt)) {
                            ToastUtil.showCached(prompt);
                        }
                    }
                });
    }

    /**
     * 显示个人信息等待对话框
     */
    private void showUserInfoDialog(int uid) {
        // The profile screen is not opened while offline; the room type is passed along with the
        // uid.
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtil.showCached(getResources().getString(R.string.network_unavailable_try_again));
            return;
        }

        GameUserInfoDialogActivity.open(MusicRoomActivity.this, uid, roomInfo.getRoomType());
    }

    /**
     * 显示授权提示对话框
     */
    private void showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new PermissionTipDialog(MusicRoomActivity.this);
        }

        if (!permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }

    /**
     * 关闭所有弹窗
     */
    private void dismissDialogs() {
        // Only the permission dialog is tracked, so it is the only one closed on screen switches.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    /**
     * 模拟发送用户进入房间消息
     */
    private void sendUserEnterMsg(SimpleUser enter) {
        // Nothing is sent for a null user or before the model has a user list.
        if (enter == null || msgModel.getUsersInfo() == null) {
            return;
        }

        // Sender id, nick and photo come from the logged-in user, while the seat number and sex
        // set below come from the entering user.
        CustomRoomChatMsg msg = CustomRoomChatMsg.obtain(user.getUid() + "", user.getNick(), user.getPhotoUrl(), "");
        msg.setType(CustomRoomChatMsg.TYPE_FOLLOWED);
        GamingUserInfo userInfo = msgModel.getUserById(enter.getUid());

        // Only users found in the model get a message; it goes to the room and is also posted on
        // EventBus as type 172 for local listeners.
        if (userInfo != null) {
            msg.setSeatNum(userInfo.getSeatNum());
            msg.setSex(enter.getSex());
            roomController.sendCustomMessage(msg);
            EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<>(172, msg));
        }
    }

    /**
     * 预加载音频文件
     */
    private void preloadSounds() {
        // All game sounds are loaded up front, so later plays in the room do not wait on loading.
        SoundManager.getInstance().loadSound(context, R.raw.grab);
        SoundManager.getInstance().loadSound(context, R.raw.grab_not);
        SoundManager.getInstance().loadSound(context, R.raw.mute);
        SoundManager.getInstance().loadSound(context, R.raw.sing_end);
        SoundManager.getInstance().loadSound(context, R.raw.comment);
        SoundManager.getInstance().loadSound(context, R.raw.next);
        SoundManager.getInstance().loadSound(context, R.raw.grab_ready);
        SoundManager.getInstance().loadSound(context, R.raw.matching);
        SoundManager.getInstance().loadSound(context, R.raw.prepared);
    }
}

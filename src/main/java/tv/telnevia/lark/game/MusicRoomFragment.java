/*
 * Runs the screen for one singing-game room: it turns numbered game events from handleEvent into
 * view changes, reads the shared round state from the GameMsgModel singleton, and sends player
 * actions through the GameRoomManager singleton. Timed steps are chained through a private Handler
 * keyed by small message codes. A round flows from the opening countdown or a previous result into
 * onRoundStart and showQuestion, then a snatch result, onReadyToSing two seconds later, recording,
 * onSingResult, and scheduled transitions that start the next round. initViews has to run before
 * anything that posts to the handler or touches the seat adapter, because it creates both.
 */
package tv.telnevia.lark.game;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.TextView;

import com.youme.voiceengine.api;

import java.util.ArrayList;
import java.util.List;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.AudioUtils;
import tv.telnevia.lark.common.sound.DialogUtils;
import tv.telnevia.lark.common.sound.Logger;
import tv.telnevia.lark.common.sound.SoundManager;
import tv.telnevia.lark.game.adapter.MusicRoomSeatAdapter;
import tv.telnevia.lark.game.data.IMusicRoom;
import tv.telnevia.lark.game.data.ITransitionView;
import tv.telnevia.lark.game.model.GameMsgModel;
import tv.telnevia.lark.game.model.GameRoomBean;
import tv.telnevia.lark.game.model.GamingUserInfo;
import tv.telnevia.lark.game.model.QuestionBean;
import tv.telnevia.lark.game.model.SegueInfo;
import tv.telnevia.lark.game.model.SingResultInfo;
import tv.telnevia.lark.game.room.GameRoomBase;
import tv.telnevia.lark.game.room2.GameRoomManager;
import tv.telnevia.lark.game.service.AlphaAnimUtil;
import tv.telnevia.lark.game.view.GameCountdownView;
import tv.telnevia.lark.game.view.GameQuestionCardView;
import tv.telnevia.lark.game.view.GameRecordingView;
import tv.telnevia.lark.game.view.GameSegueTipsView;
import tv.telnevia.lark.game.view.GameSnatchView;
import tv.telnevia.lark.game.view.GameTransitionView;
import tv.telnevia.lark.game.view.GameWaveLineView;
import tv.telnevia.lark.game.view.GameWhetherView;
import tv.telnevia.lark.game.view.dialog.GameRuleDialog;
import tv.telnevia.lark.game.view.transition.TransCardBeEliminated;
import tv.telnevia.lark.game.view.transition.TransCardOthersChance;

/**
 * 唱歌房间
 */
public class MusicRoomFragment extends SlideFragment implements View.OnClickListener {

    /**
     * Tag passed to every Logger call in this class.
     */
    public static String TAG = "MusicRoomFragment";

    private ViewGroup rootView;
    private GameTransitionView transitionView; // 转场动画
    private GameQuestionCardView questionCardView; // 歌词卡片
    private GameSnatchView snatchView; // 抢唱按钮
    private GameWhetherView whetherView; // 是否接唱
    private GameRecordingView recordingView; // 开始录音
    private GameCountdownView countdownView; // 开场倒计时
    private GameWaveLineView waveLineView; // 波形
    private GameSegueTipsView segueTipsView; // 提示文字

    private TextView lifeText; // 生命显示
    private TextView scoreText; // 游戏积分
    private TextView tipsText; // 提示文字（加分等）
    private View speakerButton; // 扬声器开关
    private CheckBox speakerCheckBox;

    /**
     * Created in initViews with the room type and the gamingUsers list; later updated through
     * ranking info, raised hands and seat focus.
     */
    private MusicRoomSeatAdapter seatAdapter;

    private GameRuleDialog roomInfoDialog;

    private GameMsgModel gameMsgModel;

    /**
     * Created in initViews and used for every delayed step; onDestroyView removes all of its
     * pending messages so no queued step runs after the views are gone.
     */
    private MusicRoomHandler handler;
    /**
     * Obtained in onCreateView, so it is already set when onViewCreated calls initViews and
     * initRoomInfo.
     */
    private GameRoomManager gamePresenter;
    private GameRoomBase chatPresenter;

    /**
     * Handed to the seat adapter at creation; this fragment only passes the list on and does not
     * fill it itself.
     */
    private List<GamingUserInfo> gamingUsers = new ArrayList<>();


    /**
     * The arguments bundle is set on the line before, so the null check always passes and
     * "direction" is always stored.
     */
    public static MusicRoomFragment newInstance(int direction) {
        MusicRoomFragment fragment = new MusicRoomFragment();
        fragment.setArguments(new Bundle());
        if (fragment.getArguments() != null) {
            fragment.getArguments().putInt("direction", direction);
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_room, container, false);

        // Both singletons are fetched before onViewCreated runs, which depends on them.
        this.gamePresenter = GameRoomManager.getInstance(hostActivity);
        this.gameMsgModel = GameMsgModel.getInstance();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.music_room_close_iv).setOnClickListener(this);
        view.findViewById(R.id.music_room_info_iv).setOnClickListener(this);

        // Must come before the delayed send and refreshLife below, since it creates the handler
        // and seatAdapter they use.
        initViews(view);

        // 延迟1秒开始开场倒计时
        if (gameMsgModel.getMsgId() == 6) {
            // Message 0 fires startCountdown after 1000 ms; when the message id is anything other
            // than 6, this path starts neither the countdown nor the first round.
            handler.sendEmptyMessageDelayed(0, 1000);
        }

        // Joins the chat room and fills in the life and score texts from the model.
        initRoomInfo();

        refreshLife();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_room_close_iv:
                confirmExit();
                break;
            case R.id.music_room_info_iv:
                showRoomInfo();
                break;
            case R.id.music_room_btn_speaker:
                // A checked box means the speaker is on, as onReadyToSing sets it checked while
                // unmuting. Starting checked, muted becomes true, so the box is unchecked and the
                // speaker is muted; a second click reverses both.
                boolean muted = speakerCheckBox.isChecked();
                speakerCheckBox.setChecked(!muted);
                api.setSpeakerMute(muted);
                SoundManager.getInstance().playSound(R.raw.mute);
                break;
        }
    }

    /**
     * Closes the chat presenter's dialogs and the rule dialog if one is open when the game ends.
     */
    public void onGameOver() {
        if (chatPresenter != null) {
            // This closes the chat dialogs, and the rule dialog if it is open.
            chatPresenter.dismissDialogs();
        }
        if (roomInfoDialog != null && roomInfoDialog.isShowing()) {
            roomInfoDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every queued code (countdown, transitions, tips) so no callback touches released
        // views.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (chatPresenter != null) {
            chatPresenter.dismissDialogs();
            chatPresenter.clearView();
        }
        if (recordingView != null) {
            // Recording timers and the running transition are stopped as well, so they do not
            // outlive the view.
            recordingView.cancelTimers();
        }
        if (transitionView != null) {
            transitionView.clearTransition();
        }
    }

    @Override
    public void handleEvent(int msg, Object data) {

        // Once the host activity is gone, every event is dropped.
        if (hostActivity == null) {
            return;
        }

        switch (msg) {
            case IMusicRoom.MESSAGE_YOUME_VOLUME:
                // Volume arrives as an Integer and only reaches the wave view while it is visible.
                updateVolume((int) data);
                break;
            case 10:
                // Event 10 with data 1 shows the recognizing tip without auto-hide; onSingResult
                // later clears it through hideTips.
                if (((int) data) == 1) {
                    showTips(getString(R.string.recognize_tips), false);
                }
                break;
            case 31: // 询问是否接唱
                onSegueStart();
                break;
            case 38:
                // Data for event 38 is the seat number whose hand is raised.
                onRaiseHand((int) data);
                break;
            case 33:
                onSnatchStart();
                break;
            case 35: // 抢唱结果
                onSnatchResult();
                break;
            case 37:
                onSingResult();
                break;
            case 40:
                refreshLife();
                break;
        }
    }

    // region UI相关

    private void initViews(View view) {

        // Kept as a ViewGroup reference to the inflated layout root.
        rootView = (ViewGroup) view;

        transitionView = (GameTransitionView) view.findViewById(R.id.music_room_transition_view1);
        questionCardView = (GameQuestionCardView) view.findViewById(R.id.music_room_lyric_view);
        snatchView = (GameSnatchView) view.findViewById(R.id.music_room_snatch_btn);
        whetherView = (GameWhetherView) view.findViewById(R.id.music_room_segue_btn);
        recordingView = (GameRecordingView) view.findViewById(R.id.music_room_recording_btn);
        countdownView = (GameCountdownView) view.findViewById(R.id.music_room_countdown_view);
        waveLineView = (GameWaveLineView) view.findViewById(R.id.music_room_wave);
        segueTipsView = (GameSegueTipsView) view.findViewById(R.id.music_room_segue_tips);
        lifeText = (TextView) view.findViewById(R.id.music_room_game_life);
        scoreText = (TextView) view.findViewById(R.id.music_room_game_score);
        tipsText = (TextView) view.findViewById(R.id.music_room_tips);
        speakerButton = view.findViewById(R.id.music_room_btn_speaker);
        speakerCheckBox = (CheckBox) view.findViewById(R.id.music_room_checkbox_speaker);

        speakerButton.setOnClickListener(this);
        speakerButton.setVisibility(View.GONE);

        // The snatch button is typed by room type; tapping it asks the server to end the question.
        if (snatchView != null) {
            snatchView.setType(gameMsgModel.getRoomInfo().getRoomType());
            snatchView.setOnClickListener(new GameSnatchView.OnSnatchClickListener() {
                @Override
                public void onClick() {
                    Logger.logVerbose(TAG, "sendSnatching 发起抢唱");
                    gamePresenter.sendQuestionEnd();
                }
            });
        }

        whetherView.setOnWhetherClickListener(new GameWhetherView.OnWhetherClickListener() {
            @Override
            public void onClick(boolean canAnswer) {
                // The yes or no choice is sent as 1 or 0.
                gamePresenter.sendCanAnswer(canAnswer ? 1 : 0);
            }
        });

        if (recordingView != null) {
            recordingView.setOnClickListener(new GameRecordingView.OnRecordingListener() {
                @Override
                public void onClick() {
                    // Ignores a click that arrives after the fragment has detached, since
                    // onRecordingComplete needs a context for strings.
                    if (getContext() == null) {
                        return;
                    }
                    onRecordingComplete();
                }
                @Override
                public void onTooEarly() {
                    showTips(getString(R.string.game_room_stay_more_tips), true);
                }
            });
        }

        // When the opening countdown finishes, the first round starts and the countdown view is
        // removed.
        countdownView.setOnCountdownListener(new GameCountdownView.OnCountdownListener() {
            @Override
            public void onCountdownFinished() {
                Logger.logInfo(TAG, "onCountdown roundStart, 题目id:");
                onRoundStart();
                countdownView.setVisibility(View.GONE);
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.music_room_recycler_view);
        // Seats are laid out in a single horizontal row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        seatAdapter = new MusicRoomSeatAdapter(gameMsgModel.getRoomInfo().getRoomType(), gamingUsers);
        recyclerView.setAdapter(seatAdapter);

        // Segue rooms hide the life counter; other room types show it.
        if (gameMsgModel.getRoomInfo().getRoomType() == GameRoomBean.TYPE_SEGUE) {
            lifeText.setVisibility(View.GONE);
        } else {
            lifeText.setVisibility(View.VISIBLE);
        }

        handler = new MusicRoomHandler();

        // The chat presenter is bound to the same root view, and onDestroyView later clears it.
        chatPresenter = new GameRoomBase(hostActivity);
        chatPresenter.setView(view);
    }

    private void initRoomInfo() {

        gamePresenter.joinChatRoom();

        // HP is concatenated with an empty string to turn the int into text.
        lifeText.setText(gameMsgModel.getHp() + "");
        scoreText.setText(String.format(getString(R.string.today_score), gameMsgModel.getGameScore()));
    }

    // endregion



    // region 收发消息处理事件

    /**
     * 开始开场倒计时
     */
    private void startCountdown() {
        countdownView.show();
        AudioUtils.playSound(getContext(), R.raw.countdown);
    }

    /**
     * 广播抢唱，显示抢唱按钮，显示提示文字指引
     */
    private void onSnatchStart() {

        Logger.logVerbose(TAG, "startSnatch 广播抢唱");
        // A player who has given up only sees a two-second tip. In a segue room the button always
        // shows, and any pending segue-countdown tick (code 7) is cancelled before a temporary tip
        // appears. In other rooms the button shows only while the player is not out.
        if (!gameMsgModel.hasGivenUp()) {
            if (gameMsgModel.getRoomInfo().getRoomType() == GameRoomBean.TYPE_SEGUE) {
                snatchView.startSnatch(gameMsgModel.getQuestionId());
                handler.removeMessages(7);
                showTemporaryTips(getString(R.string.get_the_chance));
            } else {
                if (!gameMsgModel.isOut()) {
                    snatchView.startSnatch(gameMsgModel.getQuestionId());
                }
            }
        } else {
            showTemporaryTips(getString(R.string.others_chance));
        }
    }

    /**
     * 询问是否接唱，这时候会显示接唱按钮，显示提示文字指引
     */
    private void onSegueStart() {

        // Nothing happens when no segue info is stored. The asked seat sees the yes/no button if
        // it is this user; everyone else gets a ten-second countdown tip.
        SegueInfo segueInfo = gameMsgModel.getSegueInfo();
        if (segueInfo != null) {
            int seatNum = segueInfo.getSeatNum();
            if (gameMsgModel.getUsersInfo() != null && gameMsgModel.isMe(seatNum)) {
                whetherView.show();
            } else {
                showSegueTips();
            }
        }
    }

    /**
     * 展示举手动画
     */
    private void onRaiseHand(int seat) {

        Logger.logVerbose(TAG, "onRaiseHand, seat:" + seat);
        // Only positive seat numbers are marked; zero or negative values are ignored.
        if (seat > 0) {
            seatAdapter.setSeatHandsRaised(seat, true);
        }
    }

    /**
     * 抢唱的最终结果展示，有了人开始唱歌
     */
    private void onSnatchResult() {

        int seatNum = gameMsgModel.getSnatchedSeat();

        // The question card fades out for everyone. The singer sees the my-chance card, while
        // others lose the snatch button and get the robbed card, filled with the ranking entry for
        // the winning seat.
        questionCardView.fadeOut();
        if (gameMsgModel.isMe(seatNum)) {
            transitionView.showTransition(ITransitionView.VIEW_MY_CHANCE);
        } else {
            snatchView.dismiss();
            // The cast relies on showTransition returning a TransCardOthersChance for
            // VIEW_BE_ROBBED.
            TransCardOthersChance othersChance = (TransCardOthersChance) transitionView.showTransition(ITransitionView.VIEW_BE_ROBBED);
            GamingUserInfo userInfo = gameMsgModel.getUserFromRanking(seatNum);
            othersChance.bindUserInfo(gameMsgModel.getRoomInfo().getRoomType(), userInfo);
        }

        if (gameMsgModel.getRoomInfo().getRoomType() == GameRoomBean.TYPE_SEGUE) {
            hideSegueTips();
        }
        seatAdapter.setSeatHandsRaised(seatNum, true);

        // Music stops now, and code 4 runs onReadyToSing 2000 ms later, so the transition card
        // stays up for two seconds.
        gamePresenter.stopMusic();
        handler.sendEmptyMessageDelayed(4, 2000L);

        Logger.logVerbose(TAG, "onSnatchResult, seat:" + seatNum);
    }

    /**
     * 唱歌完毕，展示演唱结果
     */
    private void onSingResult() {

        // A seat number above zero means someone sang; otherwise the round ended with nobody
        // succeeding, and the all-fail card is shown.
        SingResultInfo resultInfo = gameMsgModel.getSingResultInfo();

        int seatNum = resultInfo.getSeatNum();
        int score = resultInfo.getScore();

        // Removes any leftover tip, such as the recognizing tip from onRecordingComplete.
        hideTips();

        if (seatNum > 0) { // 有人唱
            boolean isMe = gameMsgModel.isMe(seatNum);
            if (isMe) {
                questionCardView.fadeOut();
            } else {
                waveLineView.hideWithAnimation();
                speakerButton.setVisibility(View.GONE);
            }
            // Any positive score counts as success. If the singer is this user, 10 is added to the
            // stored score, a "+10" tip auto-hides, and the score text is reloaded from
            // getGameScore.
            if (score > 0) {
                transitionView.showTransition(ITransitionView.VIEW_SNATCH_SUCCESS);
                AudioUtils.playSound(getContext(), R.raw.sing_success);
                if (isMe) {
                    gameMsgModel.setScore(gameMsgModel.getScore() + 10);
                    showTips(getString(R.string.score).toString() + " + 10", true);
                    scoreText.setText(String.format(getString(R.string.today_score), gameMsgModel.getGameScore()));
                }
            } else {
                // On failure, out == 1 shows the eliminated card for that seat; any other value
                // shows the plain fail card and sound.
                if (resultInfo.getOut() == 1) {
                    TransCardBeEliminated transCard = (TransCardBeEliminated) transitionView.showTransition(ITransitionView.VIEW_OUT);
                    GamingUserInfo userInfo = gameMsgModel.getUserFromRanking(seatNum);
                    transCard.bindUserInfo(userInfo);
                } else {
                    transitionView.showTransition(ITransitionView.VIEW_SNATCH_FAIL);
                    AudioUtils.playSound(getContext(), R.raw.sing_fail);
                }
            }
            // Clears the focus that onReadyToSing set on the singer's seat.
            seatAdapter.setSeatFocus(seatNum, false);

        } else {
            questionCardView.fadeOut();
            transitionView.showTransition(ITransitionView.VIEW_ALL_FAIL);
            AudioUtils.playSound(getContext(), R.raw.sing_all_fail);
        }

        // The snatch and recording controls are reset and music stops in every branch before the
        // next transitions are queued.
        snatchView.dismiss();
        recordingView.reset();
        gamePresenter.stopMusic();

        scheduleTransitions();
    }

    /**
     * 开始新一题
     */
    private void onRoundStart() {

        // Without start info there is no question list, so no round is started.
        if (gameMsgModel.getStartInfo() == null) {
            return;
        }

        int questionId = gameMsgModel.getQuestionId();
        int serverId = gameMsgModel.getServerId();
        Logger.logInfo(TAG, "roundStart, 题目id:" + gameMsgModel.getQuestionId() + "serverId:" + serverId);
        // Local and server question ids are reconciled. With local 3 and server 3, the id becomes
        // 4. With local 2 and server 5, it becomes 5. With local 6 and server 5, the method
        // returns without sending anything.
        if (questionId > serverId) {
            return;
        } else if (questionId == serverId) {
            questionId = ++questionId;
            gameMsgModel.setQuestionId(questionId);
        } else {
            questionId = serverId;
            gameMsgModel.setQuestionId(questionId);
        }

        // The server learns the 1-based question id before the card is shown.
        gamePresenter.sendQuestionStart(questionId);

        // 题目id从1开始，列表下标从0开始，所以-1
        showQuestion(--questionId);
    }

    /**
     * 展示当前题目，开启播放音乐
     */
    private void showQuestion(int questionId) {

        // Music starts before the index checks, so it plays even when no card can be bound.
        gamePresenter.startMusic();

        if (questionId < 0) {
            return;
        }
        // The start info checks the 0-based index before the list is read.
        if (!gameMsgModel.getStartInfo().hasQuestion(questionId)) {
            return;
        }

        List<QuestionBean> questionList = gameMsgModel.getStartInfo().getQuestionList();
        QuestionBean question = questionList.get(questionId);
        if (question != null) {
            // Binding passes false here, while onReadyToSing passes true when this user is the
            // singer.
            questionCardView.bindQuestion(questionList.size(), gameMsgModel.getQuestionId(), question, false);
        }
        questionCardView.fadeIn();
    }

    /**
     * 准备唱歌
     * 自己唱：显示录音按钮和歌词，打开麦克风，关闭扬声器
     * 别人唱：显示波形，关闭麦克风，打开扬声器
     */
    private void onReadyToSing() {

        // The question id is 1-based. If it falls outside 1..size (for example id 6 with 5
        // questions), the early return also skips unmuting the mic, recording, seat focus and
        // stopping music.
        int singSeatNum = gameMsgModel.getSnatchedSeat();
        boolean isAnswerer = gameMsgModel.isMe(singSeatNum);

        transitionView.hideTransition();
        if (isAnswerer) {
            recordingView.setVisibility(View.VISIBLE);
            // The recording view gets the question id for its countdown.
            recordingView.showCountdown(gameMsgModel.getQuestionId());
            // 显示歌词
            List<QuestionBean> questionList = gameMsgModel.getStartInfo().getQuestionList();
            if ((gameMsgModel.getQuestionId() < 1) || (questionList.size() < gameMsgModel.getQuestionId())) {
                return;
            }
            QuestionBean question = questionList.get(gameMsgModel.getQuestionId() - 1);
            if (question != null) {
                questionCardView.bindQuestion(questionList.size(), gameMsgModel.getQuestionId(), question, true);
            }
            questionCardView.setVisibility(View.VISIBLE);
            questionCardView.fadeIn();
            // Own turn: the mic is opened and the speaker muted, and then recording starts.
            api.setMicrophoneMute(false);
            api.setSpeakerMute(true);
            gamePresenter.startRecording();

            Logger.logVerbose(TAG, "readyToSing, 可以唱了，同时开始录音");

        } else {
            // Someone else's turn only changes views and audio when that seat's user is found. The
            // box is checked to match the unmuted speaker.
            GamingUserInfo info = gameMsgModel.getSeatUser(singSeatNum);
            if (info != null) {
                waveLineView.setUserInfo(info);
                waveLineView.showWithAnimation();
                speakerCheckBox.setChecked(true);
                speakerButton.setVisibility(View.VISIBLE);
                api.setMicrophoneMute(true); // 不录音
                api.setSpeakerMute(false);
                Logger.logVerbose(TAG, "readyToSing, 可以听了了");
            }
        }

        // The singer's seat gets focus; onSingResult clears it.
        seatAdapter.setSeatFocus(singSeatNum, true);

        gamePresenter.stopMusic();
    }

    // endregion

    // region 倒计时

    /**
     * 唱歌完毕，准备接唱时，显示接唱提示指引
     */
    private void showSegueTips() {

        // Shows ten seconds of countdown for the seat being asked to continue, then starts the
        // ticking chain from 10.
        int seatNum = gameMsgModel.getSegueInfo().getSeatNum();

        fadeInSegueTips();
        segueTipsView.showCountdownTips(seatNum, 10);
        startSegueCountdown(10);
    }

    /**
     * Code 8 hides the tip after 2000 ms through hideSegueTips, which also cancels any countdown
     * ticks.
     */
    private void showTemporaryTips(String text) {
        showNormalTips(text);
        handler.sendEmptyMessageDelayed(8, 2000);
    }

    private void showNormalTips(String text) {
        fadeInSegueTips();
        segueTipsView.setNormalTips(text);
    }

    private void fadeInSegueTips() {
        // The fade-in only plays when the view is GONE, so repeated calls while visible do not
        // restart it.
        if (segueTipsView.getVisibility() == View.GONE) {
            AlphaAnimation animation = AlphaAnimUtil.createFadeAnimation(500, 0, 1, false);
            segueTipsView.startAnimation(animation);
            segueTipsView.setVisibility(View.VISIBLE);
        }
    }

    private void hideSegueTips() {
        // Pending code 7 ticks are dropped so the countdown stops along with the hidden view.
        handler.removeMessages(7);
        segueTipsView.setVisibility(View.GONE);
    }

    /**
     * Each tick shows the remaining seconds and posts code 7 with that value one second later; the
     * handler subtracts one and calls back. Starting from 10, it shows 10 down to 1 and hides the
     * view about ten seconds in. If the segue info becomes null, the chain stops without hiding
     * the view.
     */
    private void startSegueCountdown(int seconds) {
        if (seconds > 0) {
            if (gameMsgModel.getSegueInfo() == null) {
                return;
            }
            int seatNum = gameMsgModel.getSegueInfo().getSeatNum();
            segueTipsView.showCountdownTips(seatNum, seconds);
            // The count travels in msg.obj as a boxed Integer, and the handler unboxes it.
            Message msg = Message.obtain(this.handler, 7);
            msg.obj = seconds;
            handler.sendMessageDelayed(msg, 1000);
        } else {
            segueTipsView.setVisibility(View.GONE);
        }
    }

    // endregion

    // region 录音

    /**
     * 录音完成，结束演唱并开始识别
     */
    private void onRecordingComplete() {

        Logger.logVerbose(TAG, "onRecordingComplete, 录唱结束，开始识别");

        // The card fades out, the server is told singing ended, and the mic is muted 2000 ms later
        // through code 5.
        questionCardView.fadeOut();

        gamePresenter.sendFinishedSinging();
        handler.sendEmptyMessageDelayed(5, 2000L);
        // This tip has no auto-hide; it stays until onSingResult calls hideTips.
        showTips(getString(R.string.recognize_tips), false);

        SoundManager.getInstance().playSound(R.raw.sing_end);
    }

    private void updateVolume(int volume) {
        // Volume updates are dropped while the wave view is not visible.
        if (waveLineView.getVisibility() == View.VISIBLE) {
            waveLineView.setVolume(volume);
        }
    }

    // endregion

    // region tips 提示文字

    private void showTips(String text, boolean autoHide) {

        // Cancelling a pending code 10 first stops an earlier auto-hide from cutting off the new
        // tip early.
        handler.removeMessages(10);
        AlphaAnimation animation = AlphaAnimUtil.createFadeAnimation(500, 0, 1, true);
        tipsText.setText(text);
        tipsText.startAnimation(animation);
        tipsText.setVisibility(View.VISIBLE);

        if (autoHide) {
            // An auto-hiding tip disappears 1500 ms after it is shown.
            handler.sendEmptyMessageDelayed(10, 1500);
        }
    }

    private void hideTips() {
        // The null check covers calls made before initViews has bound the views.
        if (tipsText != null) {
            tipsText.clearAnimation();
            tipsText.setVisibility(View.GONE);
        }
    }

    // endregion

    // region 其他辅助事件

    private void refreshLife() {

        // When the model is null, it is fetched and the method returns without updating the UI.
        if (gameMsgModel == null) {
            gameMsgModel = GameMsgModel.getInstance();
            return;
        }

        // Updates happen only once ranking info exists. Above zero HP shows one heart drawable;
        // zero or less shows the other.
        if (gameMsgModel.getRankingInfo() != null) {
            seatAdapter.setRankingInfo(gameMsgModel.getRankingInfo());
            lifeText.setText(gameMsgModel.getHp() + "");
            if (gameMsgModel.getHp() > 0) {
                lifeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_game_heart, 0, 0, 0);
            } else {
                lifeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_heart, 0, 0, 0);
            }
        }
    }

    // 1.2秒后重置过场，2秒后显示下一题的过场
    private void scheduleTransitions() {
        // Reset at 1200 ms, then next-song card at 2000 ms. transitionToNext queues another reset
        // and onRoundStart 2000 ms after that, so the next question starts about four seconds
        // after the result.
        if (transitionView == null) {
            return;
        }
        handler.sendEmptyMessageDelayed(2, 1200L);
        handler.sendEmptyMessageDelayed(3, 2000L);
    }

    // 重置过场动画
    private void resetTransition() {
        if (transitionView != null) {
            transitionView.hideTransition();
        }
    }

    // 最后一首显示最后一首的过场，否则显示下一首的过场
    private void transitionToNext() {

        if (gameMsgModel.getGameResultInfo() != null) { // 已有游戏结果则不再过场
            return;
        }

        // Both branches play the same sound and queue a reset at 1200 ms, then code 6, which runs
        // onRoundStart at 2000 ms.
        if (gameMsgModel.isLastSong()) {
            transitionView.showTransition(ITransitionView.VIEW_LAST_SONG);
            Logger.logVerbose(TAG, "transitionToNext, 最后一首");
        } else {
            transitionView.showTransition(ITransitionView.VIEW_NEXT_SONG);
            Logger.logVerbose(TAG, "transitionToNext, 下一首");
        }

        SoundManager.getInstance().playSound(R.raw.next);
        handler.sendEmptyMessageDelayed(2, 1200L);
        handler.sendEmptyMessageDelayed(6, 2000L);
    }


    // 用户点击关闭按钮时触发以下事件
    private void confirmExit() {

        // The left button dispatches the exit message to the host; the right one only closes the
        // dialog.
        DialogUtils.showTwoButtonDialog(getContext(), "退出", "中途退出会产生不良记录，\n确定退出吗？",
                "狠心离开", "奉陪到底", new DialogUtils.DialogCallback() {
                    @Override
                    public void onLeftClick(DialogInterface dialog) {
                        dispatchMessage(createMessage(IMusicRoom.MESSAGE_MUSIC_ROOM_EXIT));
                    }
                    @Override
                    public void onRightClick(DialogInterface dialog, Editable editable) {
                        dialog.dismiss();
                    }
                });
    }

    private void showRoomInfo() {

        // The rule dialog is created once and reused; its rule type is refreshed from the room
        // type on every open, and a dialog already showing is not shown again.
        if (roomInfoDialog == null) {
            roomInfoDialog = new GameRuleDialog(getContext());
        }
        roomInfoDialog.setRuleType(gameMsgModel.getRoomInfo().getRoomType());
        if (!roomInfoDialog.isShowing()) {
            roomInfoDialog.show();
        }
    }

    // endregion

    private class MusicRoomHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Messages are handled on the thread that created the handler in initViews, so every
            // code runs there.
            switch (msg.what) {
                case 0: // 开场倒计时
                    startCountdown();
                    break;
                case 2: // 还原为初始过场状态
                    resetTransition();
                    break;
                case 3: // 显示下一题的过场动画
                    transitionToNext();
                    break;
                case 4: // 准备唱歌
                    onReadyToSing();
                    break;
                case 5: // 关闭麦克风
                    api.setMicrophoneMute(true);
                    break;
                case 6: // 开始下一题
                    Logger.logInfo(TAG, "handleMessage roundStart, 题目id:");
                    onRoundStart();
                    break;
                case 7:
                    // The count is unboxed and decremented only while positive. A tick carrying 0
                    // leads startSegueCountdown to hide the view instead of posting again.
                    int seconds = (int) msg.obj;
                    if (seconds > 0) {
                        --seconds;
                    }
                    startSegueCountdown(seconds);
                    break;
                case 8:
                    hideSegueTips();
                    break;
                case 9: // 展示演唱结果
                    onSingResult();
                    break;
                case 10:
                    hideTips();
                    break;
            }
        }
    }
}

/*
 * Runs the ready-check screen after a match is found: each player must tap ready before a 9-second
 * countdown runs out. onViewCreated binds the seat grid, starts the bouncing tip animation and
 * reads the GameMsgModel singleton. refreshReadyState then fills the ready count and seats and
 * starts the countdown, which ticks once per second through countdownView.postDelayed. Tapping
 * ready posts EventBus message 187, and missing seat data posts 186. Event code 3 triggers
 * refreshSeats, which compares the current seats with the previous snapshot and redraws only the
 * cells that changed.
 */
package tv.telnevia.lark.game;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.common.sound.AudioUtils;
import tv.telnevia.lark.common.sound.DensityUtils;
import tv.telnevia.lark.common.sound.SoundManager;
import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.common.tilt.TiltImageHelper;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.game.adapter.GameSeatAdapter;
import tv.telnevia.lark.game.model.GameMsgModel;
import tv.telnevia.lark.game.model.GamingUserInfo;

public class ReadyFragment extends SlideFragment implements View.OnClickListener {

    private TextView alreadyCountView;
    private TextView countdownView;
    private TextView tipsView;
    private RecyclerView seatRecyclerView;
    private TextView readyButton;

    private TiltImageHelper foregroundAnimator;

    /**
     * This list is handed to the adapter when it is created. Later updates go through replaceData
     * or the adapter's getData list.
     */
    private List<GamingUserInfo> seats = new ArrayList<>();

    private GameMsgModel gameMsgModel;
    private GameSeatAdapter seatAdapter;

    /**
     * Length of the countdown in seconds; it is also the number first shown on screen.
     */
    private final int readyTimeout = 9;
    private int countdownSeconds = readyTimeout;
    /**
     * Set by markReady and cleared by refreshReadyState. When the countdown reaches zero, this
     * flag decides whether the player is removed.
     */
    private boolean isReady = false;
    /**
     * Trace from 9: each run decrements and shows the new value, so the screen shows 8 after about
     * 1s and 0 after about 9s. The following run finds 0, stops the chain and, if the player is
     * not ready, shows a toast and finishes the activity, about 10s after the start.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the fragment has no valid context, the chain stops without rescheduling itself.
            if (!AppUtils.isContextValid(getContext())) {
                return;
            }
            if (countdownSeconds > 0) {
                countdownSeconds--;
                countdownView.setText(String.valueOf(countdownSeconds));
                countdownView.postDelayed(this, 1000);
                return;
            }
            countdownView.removeCallbacks(countdownRunnable);
            if (!isReady) {
                ToastUtil.showCached("你未及时准备，已被请出房间");
                finishActivity();
            }
        }
    };

    public static ReadyFragment newInstance(int direction) {
        ReadyFragment fragment = new ReadyFragment();
        fragment.setArguments(new Bundle());
        fragment.getArguments().putInt("direction", direction);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_matched, container, false);

        alreadyCountView = view.findViewById(R.id.ready_already_count_txt);
        countdownView = view.findViewById(R.id.ready_countdown_txt);
        tipsView = view.findViewById(R.id.ready_tips_txt);
        seatRecyclerView = view.findViewById(R.id.ready_recycler_view);
        // Seats are laid out three per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        seatRecyclerView.setLayoutManager(layoutManager);
        readyButton = view.findViewById(R.id.ready_txt);

        seatRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                    @NonNull RecyclerView.State state) {
                // Item offsets can be requested after the fragment has detached. The guard skips
                // the spacing rather than calling dp2px with no context.
                if (getContext() == null) {
                    return;
                }
                // Each cell gets 13dp left and right and 17dp top and bottom, so neighbouring
                // cells are 26dp apart across and 34dp apart down.
                outRect.set(DensityUtils.dp2px(getContext(), 13), DensityUtils.dp2px(getContext(), 17),
                        DensityUtils.dp2px(getContext(), 13), DensityUtils.dp2px(getContext(), 17));
            }
        });

        foregroundAnimator = new TiltImageHelper(getContext(), view.findViewById(R.id.foreground_img));

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        seatAdapter = new GameSeatAdapter(seats);
        seatRecyclerView.setAdapter(seatAdapter);
        startBlinkAnimation(tipsView);
        readyButton.setOnClickListener(this);
        // Must run after the adapter is set, because refreshReadyState calls
        // seatAdapter.replaceData.
        loadReadyState();

        AudioUtils.playSound(getContext(), R.raw.matched);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (foregroundAnimator != null) {
            foregroundAnimator.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (foregroundAnimator != null) {
            foregroundAnimator.stop();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ready_txt) {
            // Without a network connection nothing is posted, and the button stays enabled for
            // another try.
            if (AppUtils.isNetworkAvailable()) {
                SoundManager.getInstance().playSound(R.raw.prepared);
                markReady();
            } else {
                ToastUtil.showCached(getContext().getResources().getString(R.string.network_unavailable_try_again));
            }
        }
    }

    @Override
    public void handleEvent(int code, Object data) {
        super.handleEvent(code, data);
        // Events are ignored until hostActivity is set. Code 3 is the only code handled here.
        if (hostActivity == null) {
            return;
        }

        switch (code) {
            case 3:
                refreshSeats();
                break;
        }
    }

    /**
     * refreshReadyState and refreshSeats both dereference gameMsgModel, so it is assigned here
     * first.
     */
    private void loadReadyState() {
        gameMsgModel = GameMsgModel.getInstance();
        refreshReadyState();
    }

    private void restartCountdown() {
        // Removing the pending tick first keeps a single chain of ticks, so repeated calls never
        // make it count faster.
        if (countdownView != null && countdownRunnable != null) {
            countdownView.removeCallbacks(countdownRunnable);
            // countdownSeconds is left as it is, so the next tick comes one full second after this
            // call and continues from the current value.
            countdownView.postDelayed(countdownRunnable, 1000);
        }
    }

    private void startBlinkAnimation(View view) {
        // Moves the view from its own position down by 30% of its own height.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0.3f
        );
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        // The first run plus 30 repeats gives 31 half-cycles of 500ms, about 15.5s, which outlasts
        // the countdown.
        animation.setRepeatCount(30);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    private void refreshReadyState() {
        // Without user or seat info, message 186 is posted and the screen, the countdown and the
        // ready flag are left untouched.
        if (gameMsgModel.getUsersInfo() == null || gameMsgModel.getUsersInfo().getSeats() == null) {
            EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<String>(186, ""));
            return;
        }
        alreadyCountView.setText(String.format(getContext().getString(R.string.be_ready), gameMsgModel.getUsersInfo().getReadyNum()));
        isReady = false;
        readyButton.setEnabled(true);
        readyButton.setText(getContext().getText(R.string.ready));

        // Shows the full timeout; the runnable overwrites it with the decremented value on its
        // first tick.
        countdownView.setText(String.valueOf(readyTimeout));

        seatAdapter.replaceData(gameMsgModel.getUsersInfo().getSeats());
        restartCountdown();
    }

    private void markReady() {
        alreadyCountView.setText(getContext().getText(R.string.already));
        isReady = true;
        readyButton.setText(getContext().getText(R.string.already));
        readyButton.setEnabled(false);

        // Clears the running translate animation before hiding the view, so it does not keep
        // repeating on a hidden view.
        tipsView.clearAnimation();
        tipsView.setVisibility(View.GONE);

        // Tells EventBus subscribers, with code 187, that this player has pressed ready.
        EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<String>(187, ""));
    }

    private void refreshSeats() {
        if (gameMsgModel.getUsersInfo() == null || gameMsgModel.getUsersInfo().getSeats() == null) {
            EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<String>(186, ""));
            return;
        }
        List<GamingUserInfo> seats = gameMsgModel.getUsersInfo().getSeats();
        alreadyCountView.setText(String.format(getContext().getString(R.string.be_ready), gameMsgModel.getUsersInfo().getReadyNum()));
        // Without a previous snapshot there is nothing to compare against, so the whole list is
        // replaced.
        if (gameMsgModel.getLastUsersInfo() != null) {
            List<GamingUserInfo> lastSeats = gameMsgModel.getLastUsersInfo().getSeats();
            // lastSeats is indexed by the same position and must hold at least as many entries as
            // seats, or get(i) throws.
            for (int i = 0; i < seats.size(); i++) {
                GamingUserInfo newInfo = seats.get(i);
                GamingUserInfo lastInfo = lastSeats.get(i);
                // A null on either side leaves that cell as it is.
                if (newInfo == null || lastInfo == null) {
                    continue;
                }
                // A cell is redrawn when a seat becomes filled or empty, when a different user
                // sits there, or when the same user's ready flag flips. For example, seat 2 going
                // from user A not ready to user A ready is updated, while an unchanged seat is
                // skipped.
                boolean shouldNotifyChange =
                        (!newInfo.isEmpty() && lastInfo.isEmpty()) || (!lastInfo.isEmpty() && newInfo.isEmpty()) ||
                        (newInfo.getUid().equals(lastInfo.getUid()) && newInfo.getReady() != lastInfo.getReady()) ||
                        (!newInfo.getUid().equals(lastInfo.getUid()));
                if (shouldNotifyChange) {
                    // Writes into the adapter's own list and notifies only index i, so the other
                    // cells are not rebound.
                    seatAdapter.getData().set(i, newInfo);
                    seatAdapter.notifyItemChanged(i);
                }
            }
        } else {
            seatAdapter.replaceData(seats);
        }
    }
}

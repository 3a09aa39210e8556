/*
 * Runs the "matching players" screen shown while an opponent is being found. onCreateView builds a
 * chronometer in code, configures the wave view and wires the cancel button. onViewCreated loads
 * the signed-in user's avatar, starts the looping matching sound and shows the rematching tip if
 * the room is already in the matching state. onResume restarts the timer from zero and starts the
 * wave and tilt animations, and onPause stops the two animations.
 */
package tv.telnevia.lark.game;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tv.telnevia.lark.R;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.common.sound.SoundManager;
import tv.telnevia.lark.common.sound.image.ImageLoader2;
import tv.telnevia.lark.common.tilt.TiltImageHelper;
import tv.telnevia.lark.game.model.GameMsgModel;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.view.WaveView;

/**
 * 正在匹配玩家页面
 */
public class MatchingFragment extends SlideFragment {

    /**
     * Created in code rather than from the layout and added into chronometer_ly. Null until
     * onCreateView runs, which is why onResume checks it.
     */
    private Chronometer elapsedTimer;
    private WaveView waveView;
    private ImageView avatarView;
    private TextView cancelTipsView;

    private TiltImageHelper foregroundAnimator;

    /**
     * The direction is kept in the arguments bundle under the key "direction", which Android keeps
     * when the fragment is recreated.
     */
    public static MatchingFragment newInstance(int direction) {
        MatchingFragment fragment = new MatchingFragment();
        fragment.setArguments(new Bundle());
        if (fragment.getArguments() != null) {
            fragment.getArguments().putInt("direction", direction);
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_matching, container, false);
        FrameLayout chronometerLayout = view.findViewById(R.id.chronometer_ly);
        // The single-argument setTextSize below is in sp, so the timer text is 20sp.
        elapsedTimer = new Chronometer(getContext());
        elapsedTimer.setTextColor(Color.WHITE);
        elapsedTimer.setTextSize(20);
        chronometerLayout.addView(elapsedTimer);

        waveView = view.findViewById(R.id.matching_wave);
        waveView.setStyle(Paint.Style.FILL);
        waveView.setSpeed(400);
        waveView.setColor(Color.WHITE);
        waveView.setInterpolator(new LinearOutSlowInInterpolator());

        avatarView = view.findViewById(R.id.matching_avatar_img);
        cancelTipsView = view.findViewById(R.id.cancel_tips_txt);
        cancelTipsView.setVisibility(View.GONE);

        // Cancelling finishes the whole host activity, not just this fragment.
        view.findViewById(R.id.matching_cancel).setOnClickListener((v) -> onCancelClicked(v));

        foregroundAnimator = new TiltImageHelper(getContext(), view.findViewById(R.id.foreground_img));
        return view;
    }

    private void onCancelClicked(View v) {
        finishActivity();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The avatar is loaded only when a session user exists. Otherwise the image view keeps
        // whatever the layout gives it.
        MKUser user = UserSession.loadUser();
        if (user != null) {
            ImageLoader2.load(getContext(), user.getPhotoUrl(), R.drawable.circle_place_holder, R.drawable.circle_place_holder,
                    avatarView);
        }

        // Starts the looping sound each time the view is created.
        SoundManager.getInstance().playLoop(R.raw.matching);
        // The tip was hidden in onCreateView and is shown only when the model already reports
        // STATE_MATCHING, i.e. a rematch.
        if (GameMsgModel.getInstance().getRoomState() == GameMsgModel.STATE_MATCHING) {
            cancelTipsView.setText(getContext().getResources().getString(R.string.rematching_tips));
            cancelTipsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (elapsedTimer != null) {
            // 注意：setBase期望的是一个时间戳（时间节点），不是一个时间长度
            elapsedTimer.setBase(SystemClock.elapsedRealtime());
            // The base is reset on every resume, so after leaving and returning the display counts
            // again from 00:00.
            elapsedTimer.start();
        }
        if (waveView != null) {
            waveView.start();
        }
        if (foregroundAnimator != null) {
            foregroundAnimator.start();
        }
    }

    @Override
    public void onPause() {
        // Only the wave and tilt animations are stopped here; the chronometer is reset on the next
        // resume.
        super.onPause();
        if (waveView != null) {
            waveView.stop();
        }
        if (foregroundAnimator != null) {
            foregroundAnimator.stop();
        }
    }

    @Override
    public void handleEvent(int code, Object data) {
        super.handleEvent(code, data);
        // Apart from the base class call, no event code is handled here.
        if (hostActivity == null) {
            return;
        }
    }

}

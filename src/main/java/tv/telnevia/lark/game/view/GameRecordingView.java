/*
 * Recording countdown control. showCountdown slides the countdown in, and when the slide ends it
 * enables tapping and starts a timer that counts a circular progress bar down from 1000 to 0 in 20
 * ms ticks on the main thread. A tap before 6 seconds reports onTooEarly and the count goes on; a
 * later tap, or reaching zero, stops the timer, slides the countdown out and reports onClick.
 * timer and timerTask are created and cleared together.
 */
package tv.telnevia.lark.game.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import tv.telnevia.lark.App;
import tv.telnevia.lark.R;
import tv.telnevia.lark.view.CircleProgressBar;

public class GameRecordingView extends FrameLayout implements View.OnClickListener {
    private Timer timer;
    private TimerTask timerTask;

    private LinearLayout countdownLayout;
    private TextView tipsText;
    private CircleProgressBar progressBar;
    /**
     * Ticks left before the countdown ends; the constructor and every resetProgress set it back to
     * getMaxProgress.
     */
    private int remainingProgress = 100;
    /**
     * Milliseconds between ticks; with totalDuration at 20000 ms this gives 1000 ticks.
     */
    private long tickPeriod = 20;
    private long totalDuration = 20000;//20s
    private long minRecordTime = 6000;//6s
    private OnRecordingListener recordingListener;
    /**
     * Question sequence passed to showCountdown; values below 6 show the tips text.
     */
    private int stage = 0;

    public interface OnRecordingListener {
        void onTooEarly();

        void onClick();
    }

    public GameRecordingView(Context context) {
        this(context, null);
    }

    public GameRecordingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameRecordingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_recording_view, this);
        countdownLayout = (LinearLayout) view.findViewById(R.id.recording_countdown_ly);
        tipsText = (TextView) view.findViewById(R.id.recording_tips_txt);
        progressBar = (CircleProgressBar) view.findViewById(R.id.recording_circle_progress_bar);

        progressBar.setColorArray(new int[]{Color.parseColor("#FE4CBE"), Color.parseColor("#996EFE")});
        remainingProgress = getMaxProgress();
        progressBar.setMaxValue(remainingProgress);
        progressBar.setProgress(remainingProgress);

        countdownLayout.setVisibility(View.GONE);
    }

    /**
     * 显示录音倒计时
     */
    public void showCountdown(int curQstSeq) {
        stage = curQstSeq;
        AnimationSet slideLeft = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
        slideLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Tapping and the timer start only once the slide-in ends, so taps during the
                // slide do nothing.
                countdownLayout.setOnClickListener(GameRecordingView.this);
                startTimer();
                if (stage < 6) {
                    tipsText.setVisibility(VISIBLE);
                } else {
                    tipsText.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        countdownLayout.setVisibility(View.VISIBLE);
        countdownLayout.startAnimation(slideLeft);
    }

    public void reset() {
        // Cancelling first stops the ticks; progress is restored and the countdown hidden only if
        // it is showing.
        cancelTimers();
        if (countdownLayout.getVisibility() == View.VISIBLE) {
            resetProgress();
        }
    }

    private void hideCountdown() {
        AnimationSet slideRight = (AnimationSet) AnimationUtils.loadAnimation(GameRecordingView.this.getContext(), R.anim.slide_out_right);
        slideRight.setFillAfter(true);
        slideRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resetProgress();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Clearing the click listener at once blocks a second submit during the slide-out.
        // Progress is restored and the layout hidden only when the slide ends.
        countdownLayout.setOnClickListener(null);
        countdownLayout.startAnimation(slideRight);
    }

    private int getMaxProgress() {
        return (int) (totalDuration / tickPeriod);
    }

    private void resetProgress() {
        remainingProgress = getMaxProgress();
        if (progressBar != null) {
            progressBar.setMaxValue(remainingProgress);
            progressBar.setProgress(remainingProgress);
        }
        countdownLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recording_countdown_ly) {
            submit();
        }
    }

    private void submit() {
        // Elapsed time is compared through ratios: recordTimeRatio is 1000 / remaining ticks and
        // minRecordTimeRatio is 20000 / 14000, about 1.43. A tap therefore counts once at most 700
        // ticks remain, which is 300 ticks or 6 s in. With 800 left the ratio is 1.25 and
        // onTooEarly fires; with 0 left the float division gives infinity, which passes.
        float recordTimeRatio = getMaxProgress() * 1.0f / (remainingProgress * 1.0f);
        float minRecordTimeRatio = totalDuration * 1.0f / ((totalDuration - minRecordTime) * 1.0f);
        if (recordTimeRatio < minRecordTimeRatio) {
            if (recordingListener != null) {
                recordingListener.onTooEarly();
            }
        } else {
            cancelTimers();
            hideCountdown();
            if (recordingListener != null) {
                recordingListener.onClick();
            }
        }
    }

    private void startTimer() {
        // The null check keeps a second showCountdown from starting another timer while one is
        // running.
        if (timer == null
                && timerTask == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    App.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // A tick posted before cancelTimers ran finds timer null and stops
                            // here.
                            if (timer == null) return;
                            if (remainingProgress != 0) {
                                remainingProgress--;
                                progressBar.setProgress(remainingProgress);
                            } else {
                                cancelTimers();
                                hideCountdown();
                                if (recordingListener != null) {
                                    recordingListener.onClick();
                                }
                            }
                        }
                    });
                }
            };
            // The first tick comes after 200 ms, then one every tickPeriod ms. Each tick posts to
            // the main thread because a TimerTask runs on the Timer's own thread.
            timer.schedule(timerTask, 200, tickPeriod);
        }
    }

    /**
     * Each part is cancelled and cleared only if present, so repeated calls change nothing more.
     */
    public void cancelTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Takes an OnRecordingListener, so it overloads View's setOnClickListener rather than
     * replacing it; taps on the countdown still reach onClick here.
     */
    public void setOnClickListener(OnRecordingListener listener) {
        recordingListener = listener;
    }
}

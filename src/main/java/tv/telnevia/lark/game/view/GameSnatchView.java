/*
 * Runs the timed "snatch" prompt: a panel slides in, shows a 3-2-1 countdown when type is 0 or
 * goes straight to ready otherwise, then drains a circular progress bar until the player taps or
 * time runs out. The sequence is driven by messages on a main-thread Handler: countdown steps
 * re-post each other one second apart, and the ready step starts a java.util.Timer whose
 * background ticks post progress and timeout messages back. Tapping in the ready state dismisses
 * the panel and notifies the OnSnatchClickListener. setType must be called before startSnatch,
 * since it sets the tick timing.
 */
package tv.telnevia.lark.game.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.SoundManager;
import tv.telnevia.lark.view.CircleProgressBar;

/**
 * 抢唱 UI 界面
 */

public class GameSnatchView extends FrameLayout implements View.OnClickListener{

    /**
     * 0 selects the 3-2-1 countdown and the slower 7 s drain; any other value skips the countdown
     * and uses the 5 s drain.
     */
    private int type;
    /**
     * timer and timerTask are both non-null only while a drain is running; startTimer and the stop
     * paths use this as their guard.
     */
    private Timer timer;
    private TimerTask timerTask;
    private ImageView countdownImg;
    private TextView tipsText;
    private LinearLayout countdownLayout;
    private CircleProgressBar progressBar;

    /**
     * The countdown chain runs MSG_COUNTDOWN_3 to 2 to 1 to MSG_READY, one countdownIntervalMs
     * apart; MSG_PROGRESS and MSG_TIMEOUT come from timer ticks.
     */
    private final int MSG_READY = 0x00,MSG_COUNTDOWN_1 = 0x01,MSG_COUNTDOWN_2 = 0x02,MSG_COUNTDOWN_3 = 0x03,
            MSG_PROGRESS = 0x04,MSG_TIMEOUT = 0x05;

    private final long countdownIntervalMs = 1000;
    private final int slowDurationMs = 7 * 1000,fastDurationMs = 5 * 1000;

    /**
     * Tips stay visible for the first minTipsCount snatches, that is while snatchCount is 0, 1 or
     * 2; maxProgress is the full bar and the number of ticks in one drain.
     */
    private final int minTipsCount = 3,maxProgress = 100 ;
    /**
     * progress is decremented on the timer thread and reset on the main thread in resetState.
     */
    private int progress = maxProgress,snatchCount = 0;
    /**
     * Both stay 0 until setType runs.
     */
    private long intervalMs = 0,delayMs = 0;

    public GameSnatchView(Context context) {
        this(context,null);
    }

    public GameSnatchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GameSnatchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_snatch_view, this);

        countdownLayout = (LinearLayout) view.findViewById(R.id.snatch_countdown_ly);
        tipsText = (TextView) view.findViewById(R.id.snatch_tips_txt);
        countdownImg = (ImageView) view.findViewById(R.id.snatch_countdown_img);
        progressBar = (CircleProgressBar) view.findViewById(R.id.snatch_circle_progress_bar);

        // Two colours for the progress bar's gradient.
        progressBar.setColorArray(new int[]{
                Color.parseColor("#FE4CBE"),
                Color.parseColor("#996EFE")});
        progressBar.setProgress(progress);
        // The panel stays hidden until startSnatch.
        countdownLayout.setVisibility(View.GONE);
    }

    public void setType(int type) {
        this.type = type;
        // the tick interval is derived from the full progress range
        if (type==0){
            // This is 7000 / 100 = 70 ms per tick. The other branch gives 5000 / 100 = 50 ms.
            // Call this before startSnatch, since startTimer schedules with these values.
            intervalMs = delayMs = slowDurationMs / maxProgress;
        }else {
            intervalMs = fastDurationMs / maxProgress;
        }
        // In both branches delayMs ends equal to intervalMs, so the first tick comes one interval
        // after the timer starts.
        delayMs = intervalMs;
    }

    /**
     * snatchCount decides whether the tips show once the ready state is reached.
     */
    public void startSnatch(int snatchCount){
        this.snatchCount = snatchCount;

        Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.slide_in_left);
        // The slide-in begins 400 ms after this call; the countdown or ready step starts only when
        // it ends.
        animation.setStartOffset(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (type==0){
                    handler.sendEmptyMessage(MSG_COUNTDOWN_3);
                }else {
                    handler.sendEmptyMessage(MSG_READY);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        countdownLayout.setVisibility(View.VISIBLE);
        countdownLayout.startAnimation(animation);
        // Before the ready state, taps only play the ready sound; MSG_READY swaps in this view as
        // the listener so that taps count as a snatch.
        countdownLayout.setOnClickListener(countdownClickListener);
    }

    /**
     * Stops any drain and, only if the panel is showing, hides it at once and clears state, with
     * no slide-out.
     */
    public void dismiss(){
        // stopTimer dereferences both objects, so it is only called after this check.
        if (timer != null || timerTask != null) {
            stopTimer();
        }
        if(countdownLayout.getVisibility() == View.VISIBLE){
            resetState();
        }
    }

    private void hideWithAnimation() {
        // Already hidden, for example after dismiss, so there is nothing to slide out.
        if (countdownLayout.getVisibility() == View.GONE) {
            return;
        }

        AnimationSet slideOut = (AnimationSet) AnimationUtils.loadAnimation(getContext(),R.anim.slide_out_right);
        // fillAfter keeps the slid-out position until resetState sets the panel to GONE.
        slideOut.setFillAfter(true);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resetState();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        countdownLayout.startAnimation(slideOut);
    }

    private void resetState(){
        // Drops queued countdown steps and any progress or timeout messages still pending from the
        // timer, so none of them act on the panel after it is reset.
        handler.removeCallbacksAndMessages(null);
        progress = maxProgress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        // With no listener, a tap on the hidden panel can neither trigger a snatch nor play a
        // sound until startSnatch sets one again.
        countdownLayout.setOnClickListener(null);
        countdownLayout.setVisibility(View.GONE);
        snatchCount = 0;
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Message message = Message.obtain();
            switch (msg.what){
                case MSG_READY:
                    countdownImg.setImageResource(R.drawable.ic_game_snatch);
                    if (snatchCount < minTipsCount) {
                        tipsText.setVisibility(View.VISIBLE);
                    } else {
                        tipsText.setVisibility(View.INVISIBLE);
                    }
                    // From here, taps go to onClick, which reports the snatch.
                    countdownLayout.setOnClickListener(GameSnatchView.this);
                    startTimer();
                    break;
                case MSG_COUNTDOWN_1:
                    countdownImg.setImageResource(R.drawable.ic_snatch_countdown_1);
                    message.what = MSG_READY;
                    sendMessageDelayed(message,countdownIntervalMs);
                    break;
                case MSG_COUNTDOWN_2:
                    countdownImg.setImageResource(R.drawable.ic_snatch_countdown_2);
                    message.what = MSG_COUNTDOWN_1;
                    sendMessageDelayed(message,countdownIntervalMs);
                    break;
                case MSG_COUNTDOWN_3:
                    countdownImg.setImageResource(R.drawable.ic_snatch_countdown_3);
                    message.what = MSG_COUNTDOWN_2;
                    sendMessageDelayed(message,countdownIntervalMs);
                    break;
                case MSG_PROGRESS:
                    // Reads the value captured by the tick that sent this message; the local
                    // variable shadows the field.
                    int progress = (int) msg.obj;
                    if (progressBar != null) {
                        // A value of 0 is never drawn, so the bar's lowest shown value is 1 until
                        // the panel hides.
                        if (progress > 0) {
                            progressBar.setProgress(progress);
                        }
                    }
                    break;
                case MSG_TIMEOUT:
                    // Reached when the drain finished without a tap; the slide-out then calls
                    // resetState.
                    if (timer != null || timerTask != null) {
                        stopTimer();
                    }
                    hideWithAnimation();
                    break;
            }
        }
    };

    /**
     * Listener used from startSnatch until MSG_READY: it only plays the ready sound.
     */
    private OnClickListener countdownClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            SoundManager.getInstance().playSound(R.raw.grab_ready);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.snatch_countdown_ly:
                dismiss();
                if (snatchClickListener!=null){
                    snatchClickListener.onClick();
                    SoundManager.getInstance().playSound(R.raw.grab);
                }
                break;
        }
    }

    private void startTimer(){
        // Prevents a second timer if READY is handled while a drain is running.
        if (timer != null || timerTask != null) {
            return;
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread. After progress reaches 0, every later tick posts
                // another MSG_TIMEOUT until stopTimer cancels the timer.
                if (progress!=0){
                    progress -- ;
                    Message message = Message.obtain();
                    message.what = MSG_PROGRESS;
                    message.obj = progress;
                    handler.sendMessage(message);
                }else {
                    handler.sendEmptyMessage(MSG_TIMEOUT);
                }
            }
        };
        // For type 0 the first tick comes after 70 ms and then every 70 ms: 100 ticks take 100 to
        // 0 in about 7000 ms, and the 101st tick posts the timeout.
        timer.schedule(timerTask, delayMs, intervalMs);
    }

    /**
     * Requires both timer and timerTask to be non-null; every caller in this class checks that
     * first.
     */
    public void stopTimer(){
        timer.cancel();
        timerTask.cancel();
        timer = null;
        timerTask = null;
    }

    private OnSnatchClickListener snatchClickListener;
    /**
     * 设置抢唱点击监听
     */
    public void setOnClickListener(OnSnatchClickListener onClickListener){
        this.snatchClickListener = onClickListener;
    }
    public interface OnSnatchClickListener{
        void onClick();
    }
}

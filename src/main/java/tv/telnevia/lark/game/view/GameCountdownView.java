/*
 * Full-size overlay that plays a countdown animation once and reports its end. show makes the view
 * visible and starts the one-shot animation. When the animation finishes, the listener from
 * setOnCountdownListener is read at that moment, so it may be set before or after show.
 */
package tv.telnevia.lark.game.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.ResourceUris;
import tv.telnevia.lark.common.view.fresco.WebpAnimOneShotView;

public class GameCountdownView extends ConstraintLayout {
    private WebpAnimOneShotView animView;
    private OnCountdownListener countdownListener;

    public interface OnCountdownListener {
        void onCountdownFinished();
    }

    public GameCountdownView(@NonNull Context context) {
        this(context, null);
    }

    public GameCountdownView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameCountdownView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // These params make the view fill its parent when it is added from code without params of
        // its own.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        // Inflating with this as root attaches the layout directly under this ConstraintLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_game_countdown, this);
        animView = (WebpAnimOneShotView) view.findViewById(R.id.game_count_down_ani);
    }

    public void show() {
        this.setVisibility(VISIBLE);
        // Each show replaces the animation listener, so only one forwarder is ever attached.
        animView.setWebpAnimListener(new WebpAnimOneShotView.WebpAnimListener() {
            @Override
            public void onAnimFinished() {
                if (countdownListener != null) {
                    countdownListener.onCountdownFinished();
                }
            }
        });
        animView.setStopLastFrame(true);
        animView.setWebpAnimUriOnce(ResourceUris.fromResId(R.drawable.ic_game_countdown));
    }

    public void setOnCountdownListener(OnCountdownListener countdownListener) {
        this.countdownListener = countdownListener;
    }
}

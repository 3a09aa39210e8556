/*
 * Shows the ic_game_last_song image, fading it in on transitionIn and fading it out on
 * transitionOut. The card becomes GONE only once the fade-out ends. Each constructor runs
 * initView, so the drawable is set whether the view is built in code or inflated from XML.
 */
package tv.telnevia.lark.game.view.transition;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.AnimationUtils2;
import tv.telnevia.lark.game.data.ITransitionView;

public class TransCardLastOne extends android.support.v7.widget.AppCompatImageView implements ITransitionView {
    public TransCardLastOne(@NonNull Context context) {
        super(context);
        initView();
    }

    public TransCardLastOne(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TransCardLastOne(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Visibility comes first because a GONE view does not draw its animation; startAnimation
     * replaces any fade-out still held, so no clearAnimation is needed here.
     */
    @Override
    public void transitionIn() {
        setVisibility(VISIBLE);
        // Fades the image in from alpha 0 to 1.
        startAnimation(AnimationUtils2.createFadeAnimation(500, 0.0f, 1.0f, true));
    }

    @Override
    public void transitionOut() {
        // A card that is already GONE returns early, so the fade is not replayed on a hidden view.
        if (getVisibility() == GONE) {
            return;
        }
        // Fades from alpha 1 to 0; the listener below sets GONE only when this fade ends.
        AlphaAnimation animation = AnimationUtils2.createFadeAnimation(500, 1.0f, 0.0f, false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // fillAfter keeps the final alpha of 0 applied after the fade ends instead of snapping
        // back to full opacity.
        animation.setFillAfter(true);
        startAnimation(animation);
    }

    private void initView() {
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        setImageResource(R.drawable.ic_game_last_song);
    }
}

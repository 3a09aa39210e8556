/*
 * Shows the ic_game_my_chance image with a bounce-in from AnimationUtils2 on transitionIn, and
 * slides it out to the right on transitionOut. The card becomes GONE only once the slide ends.
 * initView runs from every constructor, so the image is set however the view is created.
 */
package tv.telnevia.lark.game.view.transition;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.AnimationUtils2;
import tv.telnevia.lark.game.data.ITransitionView;

/**
 * 描述:轮到我：动画
 */
public class TransCardMyChance extends android.support.v7.widget.AppCompatImageView implements ITransitionView {
    public TransCardMyChance(@NonNull Context context) {
        super(context);
        initView();
    }

    public TransCardMyChance(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TransCardMyChance(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void transitionIn() {
        // Visibility is set before the bounce starts because a GONE view draws no animation;
        // starting it also replaces any slide-out still held by fillAfter.
        setVisibility(VISIBLE);
        startAnimation(AnimationUtils2.createBounceInAnimation());
    }

    @Override
    public void transitionOut() {
        // Skips the slide entirely for a card that is already hidden.
        if (getVisibility() == GONE) {
            return;
        }
        Animation animation = AnimationUtils2.createSlideOutToRight();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding waits for the slide to finish, so the image stays visible while it moves
                // off.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // fillAfter holds the slid-out end position until the listener sets GONE, so the image
        // does not jump back first.
        animation.setFillAfter(true);
        startAnimation(animation);
    }

    private void initView() {
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        setImageResource(R.drawable.ic_game_my_chance);
    }
}

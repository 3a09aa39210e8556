/*
 * Shows the ic_game_segue_fail image. On transitionIn it enters with a drop, fade-in and tilt
 * running together in one AnimationSet. On transitionOut it fades out and becomes GONE only when
 * that fade ends. Both fades come from AlphaAnimUtil rather than the AnimationUtils2 helper used
 * by the other image cards.
 */
package tv.telnevia.lark.game.view.transition;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import tv.telnevia.lark.R;
import tv.telnevia.lark.game.data.ITransitionView;
import tv.telnevia.lark.game.service.AlphaAnimUtil;

public class TransCardSnatchFail extends android.support.v7.widget.AppCompatImageView implements ITransitionView {

    public TransCardSnatchFail(@NonNull Context context) {
        super(context);
        initView();
    }

    public TransCardSnatchFail(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TransCardSnatchFail(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void transitionIn() {
        setVisibility(VISIBLE);
        // Moves from 10% of the image's own height above its laid-out position down to it over 200
        // ms.
        TranslateAnimation transAni = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -0.1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        transAni.setDuration(200);

        // Fades in from alpha 0 to 1 alongside the movement.
        AlphaAnimation alphaAnimation = AlphaAnimUtil.createFadeAnimation(300, 0.0f, 1.0f, true);

        // Turns from -10 degrees (counter-clockwise) to upright about the view's centre, starting
        // 100 ms in and lasting 400 ms, so the tilt ends at 500 ms.
        RotateAnimation rotateAnimation = new RotateAnimation(-10, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(400);
        rotateAnimation.setStartOffset(100);
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(transAni);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(rotateAnimation);

        // startAnimation replaces any fade-out still held by fillAfter from an earlier exit, so
        // the card can reappear without clearAnimation.
        startAnimation(animationSet);
    }

    @Override
    public void transitionOut() {
        // A card that is already GONE returns early and does not fade again.
        if (getVisibility() == GONE) {
            return;
        }
        Animation animation = AlphaAnimUtil.createFadeAnimation(200, 1.0f, 0.0f, true);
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
        // fillAfter keeps alpha at 0 after the fade, so the image does not redraw at full opacity.
        animation.setFillAfter(true);
        startAnimation(animation);
    }


    private void initView() {
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        setImageResource(R.drawable.ic_game_segue_fail);
    }

}

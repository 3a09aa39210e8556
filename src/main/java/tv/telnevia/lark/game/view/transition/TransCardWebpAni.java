/*
 * Plays an animated WebP once from the URI stored by setUri, then fades itself out and hides.
 * transitionIn attaches a finish listener, clears any leftover fade and starts playback. When
 * playback finishes, a runnable posted 100 ms later runs fadeOutAndHide, which fades the view out
 * and sets GONE at the end. setUri must come before transitionIn for a new image to play.
 */
package tv.telnevia.lark.game.view.transition;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import tv.telnevia.lark.common.sound.AnimationUtils2;
import tv.telnevia.lark.common.view.fresco.WebpAnimOneShotView;
import tv.telnevia.lark.game.data.ITransitionView;

/**
 * 描述:创建TransCardWebpAni：动画
 */

public class TransCardWebpAni extends WebpAnimOneShotView implements ITransitionView {

    /**
     * Read only by transitionIn; it stays null until setUri is first called.
     */
    private Uri imageUri;

    public TransCardWebpAni(Context context) {
        super(context);
        initView();
    }

    public TransCardWebpAni(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TransCardWebpAni(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setUri(Uri uri) {
        imageUri = uri;
    }

    @Override
    public void transitionIn() {
        setWebpAnimListener(new WebpAnimOneShotView.WebpAnimListener() {
            @Override
            public void onAnimFinished() {
                // The 100 ms delay leaves the last frame on screen briefly before the fade starts.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeCallbacks(this);
                        fadeOutAndHide();
                    }
                }, 100);
            }

        });
        // The finish listener is attached above, before playback is started here. The fade of an
        // earlier showing, which holds alpha at 0, is dropped first.
        clearAnimation();
        setWebpAnimUriOnce(imageUri);
        setVisibility(VISIBLE);
    }

    @Override
    public void transitionOut() {
    }

    // 渐渐消失并隐藏
    private void fadeOutAndHide() {
        // Drops any animation still running so the fade always starts from full opacity.
        clearAnimation();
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
        // fillAfter keeps the final transparent frame applied after the fade instead of redrawing
        // the view at full opacity.
        animation.setFillAfter(true);
        startAnimation(animation);
    }

    private void initView() {
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
    }
}

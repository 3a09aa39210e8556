/*
 * A loading view inflated from a layout whose top image bobs while the view is shown. Setting it
 * to VISIBLE starts an endless down-and-up movement on that image. Any other visibility clears the
 * animation.
 */
package tv.telnevia.lark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tv.telnevia.lark.R;

public class RankLoadingView extends LinearLayout {

    private ImageView loadingTopImage;

    public RankLoadingView(Context context) {
        // Both shorter constructors chain to the three-argument one, so the layout is inflated on
        // every construction path.
        this(context, null);
    }

    public RankLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RankLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates straight into this LinearLayout, so the layout's views become its children.
        LayoutInflater.from(context).inflate(R.layout.layout_rank_loading, this);
        loadingTopImage = findViewById(R.id.loading_top_img);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            // Each call with VISIBLE starts a new animation on the image, which replaces any one
            // already running on it.
            startLoopAnimation(loadingTopImage);
        } else {
            loadingTopImage.clearAnimation();
        }
    }

    /**
     * 单个view下移和上移循环动画
     */
    private void startLoopAnimation(final View view) {
        // Only y moves, from 0 to 0.2 of the image's own height; for an image 100 pixels tall that
        // is 20 pixels down.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.2f);
        animation.setDuration(500);
        // REVERSE with INFINITE repeats gives 500 ms down, then 500 ms back up, forever, until
        // clearAnimation is called.
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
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

}

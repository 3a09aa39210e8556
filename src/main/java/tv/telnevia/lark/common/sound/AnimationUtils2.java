/*
 * Builds view animations for showing and hiding views: a bounce-in that slides a view in from the
 * left while it fades up, a slide out to the right, a slide up from below, and a plain fade. Each
 * method returns a new animation for the caller to start on a view. Every translate distance is a
 * fraction of the animated view's own width or height, so the same animation fits any view size.
 */
package tv.telnevia.lark.common.sound;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationUtils2 {
    /**
     * The three translate steps are chained by start offset, each starting when the one before
     * ends: 0 to 300 ms, 300 to 350 ms and 350 to 400 ms. Changing any step's duration means
     * moving the later offsets to match.
     */
    public static AnimationSet createBounceInAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        // Runs from one view width to the left to a tenth of a width to the right, which is the
        // overshoot.
        TranslateAnimation translateAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, +0.1f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation1.setDuration(300);
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        translateAnimation1.setInterpolator(decelerateInterpolator);
        translateAnimation1.setStartOffset(0);

        // Swings back from a tenth of a width to the right to a tenth to the left.
        TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, +0.1f, Animation.RELATIVE_TO_SELF, -0.1f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation2.setStartOffset(300);
        translateAnimation2.setInterpolator(new DecelerateInterpolator());
        translateAnimation2.setDuration(50);

        // Settles from a tenth of a width to the left back to zero.
        TranslateAnimation translateAnimation3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF, +0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation3.setStartOffset(350);
        translateAnimation3.setInterpolator(new DecelerateInterpolator());
        translateAnimation3.setDuration(50);

        // Fades from half to full opacity across the whole 400 ms, so the fade ends with the last
        // translate step.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
        alphaAnimation.setDuration(400);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        animationSet.addAnimation(translateAnimation1);
        animationSet.addAnimation(translateAnimation2);
        animationSet.addAnimation(translateAnimation3);
        animationSet.addAnimation(alphaAnimation);
        // No duration is set on the set, which would push it to every step; the set lasts until
        // its last step ends, 400 ms.
        return animationSet;
    }

    public static AnimationSet createSlideOutToRight() {
        AnimationSet animationSet = new AnimationSet(true);
        // Moves the view right by 1.1 of its own width, so it ends fully past its own right edge.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, +1.1f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(300);
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        translateAnimation.setInterpolator(decelerateInterpolator);
        translateAnimation.setStartOffset(0);

        animationSet.addAnimation(translateAnimation);
        // This duration is pushed to the child, so the slide runs 400 ms rather than the 300 set
        // on it.
        animationSet.setDuration(400);
        return animationSet;
    }

    public static AnimationSet createSlideUpAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        // Rises from 2.5 of the view's own heights below its place up to its place.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, +2.5f, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(400);
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        translateAnimation.setInterpolator(decelerateInterpolator);
        translateAnimation.setStartOffset(0);

        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(400);
        return animationSet;
    }

    /**
     * Duration is in milliseconds. With fillAfter true the view keeps the end alpha after the
     * animation finishes; otherwise it goes back to its own alpha.
     */
    public static AlphaAnimation createFadeAnimation(int duration, float start, float end, boolean fillAfter) {
        AlphaAnimation animation = new AlphaAnimation(start, end);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        return animation;
    }
}

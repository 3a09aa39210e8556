/*
 * Builds a fade from one alpha to another over duration milliseconds, eased so it slows near the
 * end; with fillAfter the final alpha stays applied after the animation ends.
 */
package tv.telnevia.lark.game.service;

import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

public class AlphaAnimUtil {
    public static AlphaAnimation createFadeAnimation(int duration, float from, float to, boolean fillAfter){
        AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(fillAfter);
        return alphaAnimation;
    }
}

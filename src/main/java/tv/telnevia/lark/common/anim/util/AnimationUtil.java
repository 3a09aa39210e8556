package tv.telnevia.lark.common.anim.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
    /**
     * Slides a whole screen in or out. Direction 1 moves leftwards (enter from the right, exit to
     * the left), 2 rightwards, 3 upwards (enter from the bottom, exit to the top) and 4 downwards.
     */
    public static Animation createSlideAnimation(int direction, boolean enter, long duration) {
        float dx = 0;
        float dy = 0;
        switch (direction) {
            case 1:
                dx = -1;
                break;
            case 2:
                dx = 1;
                break;
            case 3:
                dy = -1;
                break;
            case 4:
                dy = 1;
                break;
        }
        // Entering starts one screen back along the direction and ends in place; leaving starts
        // in place and ends one screen ahead.
        float from = enter ? -1 : 0;
        float to = enter ? 0 : 1;
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, dx * from, Animation.RELATIVE_TO_PARENT, dx * to,
                Animation.RELATIVE_TO_PARENT, dy * from, Animation.RELATIVE_TO_PARENT, dy * to);
        animation.setDuration(duration);
        return animation;
    }
}

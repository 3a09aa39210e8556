/*
 * Base for the room's screens that picks its enter and exit slide from a "direction" value kept in
 * its arguments.
 */
package tv.telnevia.lark.game;

import android.view.animation.Animation;

import tv.telnevia.lark.common.BaseFragment;
import tv.telnevia.lark.common.anim.util.AnimationUtil;

/**
 * 带滑动进出动画的基类Fragment
 */
public class SlideFragment extends BaseFragment {

    /**
     * 设置切换动画方向
     * @param direction 动画方向，取值1~4
     */
    public void setDirection(int direction) {
        // Arguments are updated only when present; a fragment created without arguments ignores
        // the call.
        if (getArguments() != null) {
            getArguments().putInt("direction", direction);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Directions 1 to 4 give a 500 ms slide, with enter choosing in or out; any other value,
        // including the 0 that getInt returns for a missing key, returns null and leaves the
        // transition to the framework.
        if (getArguments() != null) {
            int direction = getArguments().getInt("direction");

            switch (direction) {
                case 1:
                    return AnimationUtil.createSlideAnimation(1, enter, 500L);

                case 2:
                    return AnimationUtil.createSlideAnimation(2, enter, 500L);

                case 3:
                    return AnimationUtil.createSlideAnimation(3, enter, 500L);

                case 4:
                    return AnimationUtil.createSlideAnimation(4, enter, 500L);
            }
        }
        return null;
    }
}

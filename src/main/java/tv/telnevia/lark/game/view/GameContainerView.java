/*
 * A full-size container that watches touch events passing to its children for a horizontal swipe.
 * On a press it records where the finger went down. On each move it compares the new x with that
 * point, and past a 50-pixel threshold it reports a direction code to the slide listener and
 * intercepts the gesture. setSlideCallBack must be called first, or swipes are still intercepted
 * but nobody is told.
 */
package tv.telnevia.lark.game.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import tv.telnevia.lark.common.sound.Logger;

public class GameContainerView extends RelativeLayout {

    public interface SlideListener {
        void onSlide(int gesture);
    }

    /**
     * Set on each press and kept until the next one; the move check measures from here.
     */
    private float lastTouchY = 0;
    private float lastTouchX = 0;
    private SlideListener slideCallback;

    /**
     * Unlike the other two constructors, this one leaves the layout params unset.
     */
    public GameContainerView(@NonNull Context context) {
        super(context);
    }

    public GameContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Asks for MATCH_PARENT in both directions so the container covers its parent's area.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    public GameContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean handle = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.logDebug("touch event", "lastTouchDownX:" + lastTouchX + " X:" + event.getX());
                // Positive when the finger moved left of the press point, negative when it moved
                // right.
                float distanceX = this.lastTouchX - event.getX();
                // Example: a press at x=300 then a move to x=360 gives -60, whose magnitude beats
                // 50, so gesture 2 is sent.
                if (Math.abs(distanceX) > 50) {
                    if (slideCallback != null) {
                        // 取得手势：2 向右滑，1 向左滑
                        int gesture = (distanceX < 0) ? 2 : 1;
                        slideCallback.onSlide(gesture);
                    }
                    // Returning true makes the ViewGroup take the gesture away from the child,
                    // which receives a cancel.
                    handle = true;
                }
                break;
        }
        // Presses and small moves return false, so children still get those events.
        return handle;

    }

    public void setSlideCallBack(SlideListener callback) {
        this.slideCallback = callback;
    }


}

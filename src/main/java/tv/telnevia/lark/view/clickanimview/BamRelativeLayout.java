/*
 * Gives press feedback and a release callback. dispatchTouchEvent scales the whole layout down on
 * a press and back on up or cancel. performClick is reached through the usual click handling once
 * the layout is clickable. It runs any ordinary click listener and then the OnTouchUpListener.
 */
package tv.telnevia.lark.view.clickanimview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that shrinks a little while pressed. setOnTouchListener(OnTouchUpListener)
 * makes it clickable and calls the listener when a press is released over it (a click); the
 * usual View.OnTouchListener form still works as in any view.
 */
public class BamRelativeLayout extends RelativeLayout {
    private static final float PRESSED_SCALE = 0.95f;
    private static final long ANIM_DURATION = 100;

    private OnTouchUpListener touchUpListener;

    public BamRelativeLayout(Context context) {
        super(context);
    }

    public BamRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BamRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchListener(OnTouchUpListener listener) {
        touchUpListener = listener;
        // Being clickable makes the layout's own onTouchEvent take the press and call performClick
        // when the press is released over the view.
        setClickable(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Scaling happens in dispatch, before children see the event, so the layout
                // shrinks even when a child consumes the touch. The animator starts by itself on
                // the next frame.
                animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(ANIM_DURATION);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                animate().scaleX(1f).scaleY(1f).setDuration(ANIM_DURATION);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean performClick() {
        // The ordinary click handling runs first. When an OnTouchUpListener is set, it is called
        // next and the click is reported as handled whatever super returned.
        boolean handled = super.performClick();
        if (touchUpListener != null) {
            touchUpListener.onTouchUp(this);
            return true;
        }
        return handled;
    }

    public interface OnTouchUpListener {
        void onTouchUp(View view);
    }
}

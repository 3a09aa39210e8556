/*
 * Takes over vertical drags in onTouchEvent while a zoom view is set. As long as the list cannot
 * scroll further up, finger movement is added to a pulled distance that scales the zoom view, and
 * those moves are kept from the list. On up or cancel, a non-zero pull is animated back to scale 1
 * over 200 ms. Without a zoom view, every event goes to RecyclerView unchanged.
 */
package tv.telnevia.lark.view.pullzoom;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A list whose zoom view (set by its adapter, e.g. the header picture) stretches while the list is
 * pulled down at its top, and springs back on release.
 */
public class PullZoomRecyclerView extends RecyclerView {
    private View zoomView;
    /**
     * The value -1 means no earlier move in this gesture, so the first move only records its
     * position.
     */
    private float lastY = -1;
    /**
     * Pull distance in pixels after halving, kept at 0 or above.
     */
    private float pulled;

    public PullZoomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomView(View zoomView) {
        this.zoomView = zoomView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (zoomView != null) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (lastY >= 0 && !canScrollVertically(-1)) {
                        // Half the finger travel counts, so moving 100 px down adds 50. Moving up
                        // subtracts. The floor at 0 lets the list scroll again once the view is
                        // back at scale 1.
                        pulled = Math.max(0, pulled + (e.getY() - lastY) / 2);
                        zoom(pulled);
                    }
                    lastY = e.getY();
                    if (pulled > 0) {
                        // While the view is pulled, moves are consumed so the list does not scroll
                        // under the stretched view.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastY = -1;
                    if (pulled > 0) {
                        pulled = 0;
                        zoomView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(e);
    }

    private void zoom(float distance) {
        // A zoom view that is not laid out yet has height 0, and the scale below divides by the
        // height.
        if (zoomView.getHeight() == 0) {
            return;
        }
        // A 300 px tall view pulled 150 px scales to 1.5. Pivot Y 0 keeps its top edge fixed, so
        // the view grows downward.
        float scale = 1f + distance / zoomView.getHeight();
        zoomView.setPivotY(0);
        zoomView.setScaleX(scale);
        zoomView.setScaleY(scale);
    }
}

package tv.telnevia.lark.common.view.recycler;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

/**
 * Common set-up of the app's lists.
 */
public class RecyclerUtils {

    /**
     * Rows changed by notifyItemChanged are rebound in place, without the cross-fade that makes a
     * follow button flicker. overScrollMode is one of View.OVER_SCROLL_*.
     */
    public static void configure(RecyclerView recyclerView, int overScrollMode) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        recyclerView.setOverScrollMode(overScrollMode);
    }

    public static void setup(RecyclerView recyclerView, int overScrollMode) {
        configure(recyclerView, overScrollMode);
    }
}

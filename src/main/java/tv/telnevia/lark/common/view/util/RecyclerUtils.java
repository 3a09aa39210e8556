package tv.telnevia.lark.common.view.util;

import android.view.View;
import android.widget.ScrollView;

/**
 * The list set-up of common.view.recycler.RecyclerUtils, plus the same for a scroll view.
 */
public class RecyclerUtils extends tv.telnevia.lark.common.view.recycler.RecyclerUtils {

    public static void setupScrollView(ScrollView scrollView) {
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setVerticalScrollBarEnabled(false);
    }
}

/*
 * Supplies the layout and the three child view ids that the base load-more view switches between
 * for the loading, failed and ended states; each id must exist inside view_load_more_footer.
 */
package tv.telnevia.lark.common.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import tv.telnevia.lark.R;

/**
 * The app's load-more footer: "loading", "failed, tap to retry" and "no more".
 */
public class LoadMoreFooterView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more_footer;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}

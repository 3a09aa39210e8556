/*
 * Receives the pull-to-refresh frame's callbacks and maps each stage to the spinner's visibility
 * and one status text. Reset and prepare show the pull prompt with the spinner hidden. Begin shows
 * the spinner with the refreshing text, and complete hides it again. Position changes swap the
 * pull and release prompts during a drag. The layout is inflated into this view, and its children
 * are then looked up by id.
 */
package tv.telnevia.lark.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import tv.telnevia.lark.R;

/**
 * Pull-to-refresh header: tells the user to pull, to release, that the list is refreshing, and
 * when it is done.
 */
public class RefreshHeader extends LinearLayout implements PtrUIHandler {
    private ProgressBar progressBar;
    private TextView textView;

    public RefreshHeader(Context context) {
        super(context);
        inflate(context, R.layout.view_refresh_header, this);
        setGravity(Gravity.CENTER);
        progressBar = findViewById(R.id.refresh_header_progress);
        textView = findViewById(R.id.refresh_header_txt);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        progressBar.setVisibility(View.GONE);
        textView.setText(R.string.refresh_pull_down);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // A new pull starts from the same state as a reset, so the completed text from the last
        // refresh does not linger.
        onUIReset(frame);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progressBar.setVisibility(View.VISIBLE);
        textView.setText(R.string.refresh_refreshing);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        progressBar.setVisibility(View.GONE);
        textView.setText(R.string.refresh_complete);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // Runs only while the finger is down and before refreshing starts, so the refreshing and
        // complete texts are never overwritten. With a refresh offset of 100 px, a pull at 120 px
        // shows the release prompt, and dragging back to 80 px restores the pull prompt.
        if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
            boolean pastRefreshLine = indicator.getCurrentPosY() >= indicator.getOffsetToRefresh();
            textView.setText(pastRefreshLine ? R.string.refresh_release : R.string.refresh_pull_down);
        }
    }
}

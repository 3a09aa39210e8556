/*
 * Binds quick-speech options into a list, one row per option, showing each option's content text
 * in its row. When a row reports a release, the adapter forwards that row's current list position
 * to the listener it was given at construction.
 */
package tv.telnevia.lark.game.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import tv.telnevia.lark.R;
import tv.telnevia.lark.game.model.QuickSpeechData;
import tv.telnevia.lark.view.clickanimview.BamRelativeLayout;

public class QuickSpeechAdapter extends BaseQuickAdapter<QuickSpeechData.ListBean, BaseViewHolder> {

    /**
     * May be null, in which case row releases are ignored.
     */
    private ActionUpListener listener;

    @Override
    protected void convert(BaseViewHolder helper, QuickSpeechData.ListBean item) {
        // All binding is delegated to bindOption.
        bindOption(helper, item);
    }

    public QuickSpeechAdapter(@Nullable List<QuickSpeechData.ListBean> data, ActionUpListener listener) {
        // Each row is inflated from this layout, which must contain the row_ly and optionHint
        // views looked up below.
        super(R.layout.dialog_quick_speech_option_row, data);
        this.listener = listener;
    }

    /**
     * Rows are recycled, so the listener is set again on each bind and captures this holder rather
     * than a fixed index.
     */
    protected void bindOption(BaseViewHolder helper, QuickSpeechData.ListBean data) {
        BamRelativeLayout rowLayout = helper.getView(R.id.row_ly);
        TextView optionHintTv = helper.getView(R.id.optionHint);
        optionHintTv.setText(data.getContent());

        // The row's touch-up listener runs once for each tap released over the row.
        rowLayout.setOnTouchListener(v -> onRowTouch(helper, v));
    }

    private void onRowTouch(BaseViewHolder helper, View v) {
        if (listener != null) {
            // The layout position is read when the event fires, so it matches the row's current
            // place even after items were added or removed.
            listener.actionUp(helper.getLayoutPosition());
        }
    }

    /**
     * Receives the list position of the row that was released.
     */
    public interface ActionUpListener {

        void actionUp(int position);
    }
}

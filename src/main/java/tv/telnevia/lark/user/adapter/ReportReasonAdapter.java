/*
 * Lists report reasons with a checkbox on each row for a ListView-style BaseAdapter. getView
 * inflates a row view once and keeps its views and click listener in a ViewHolder tag. Each later
 * call rebinds the text, the checked state and the listener's position. One ReasonClickListener
 * per row view handles taps on both the row and its checkbox, records the checked position and
 * forwards the change.
 */
package tv.telnevia.lark.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.telnevia.lark.R;
import tv.telnevia.lark.user.model.ReportReason;

/**
 * Backs the report reason list. Checking is reported to the listener by position; the adapter
 * keeps which positions are checked only to show them on reused rows.
 */
public class ReportReasonAdapter extends BaseAdapter {
    private List<ReportReason> data;
    private Context context;
    private OnReasonCheckedListener checkedListener;
    /**
     * Keyed by index into data, not by reason id.
     */
    private final Set<Integer> checked = new HashSet<>();

    public ReportReasonAdapter(List<ReportReason> data, Context context, OnReasonCheckedListener checkedListener) {
        this.data = data;
        this.context = context;
        this.checkedListener = checkedListener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return getReason(position);
    }

    public ReportReason getReason(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The reason's rid serves as the item id.
        return data.get(position).getRid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A reused convertView keeps its click listener, which takes each bind's position below.
            ReasonClickListener clickListener = new ReasonClickListener(position, checkedListener);
            convertView = View.inflate(context, R.layout.item_report_user_reason, null);
            holder = new ViewHolder();
            holder.clickListener = clickListener;
            holder.contentText = convertView.findViewById(R.id.txt_report_reason);
            holder.checkBox = convertView.findViewById(R.id.checkbox_report_reason);
            convertView.setTag(holder);
            convertView.setOnClickListener(clickListener);
            holder.checkBox.setOnClickListener(clickListener);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Updated on every bind, so a recycled row reports the position it now shows.
        holder.clickListener.position = position;
        // Restores the check state from the set, since a reused view may still show another row's
        // state.
        holder.checkBox.setChecked(checked.contains(position));
        holder.contentText.setText(data.get(position).getContent());
        return convertView;
    }

    class ViewHolder {
        TextView contentText;
        CheckBox checkBox;
        ReasonClickListener clickListener;
    }

    private final class ReasonClickListener implements View.OnClickListener {
        private int position;
        private OnReasonCheckedListener checkedListener;

        public ReasonClickListener(int position, OnReasonCheckedListener checkedListener) {
            this.position = position;
            this.checkedListener = checkedListener;
        }

        @Override
        public void onClick(View v) {
            CheckBox checkBox;
            // A tap on the checkbox has already toggled it; a tap elsewhere on the row toggles it
            // here.
            if (v instanceof CheckBox) {
                checkBox = (CheckBox) v;
            } else {
                checkBox = v.findViewById(R.id.checkbox_report_reason);
                checkBox.setChecked(!checkBox.isChecked());
            }
            if (checkBox.isChecked()) {
                checked.add(position);
            } else {
                checked.remove(position);
            }
            if (checkedListener != null) {
                // The listener gets the position and the new state after the set is updated.
                checkedListener.onCheckedChanged(position, checkBox.isChecked());
            }
        }
    }

    public interface OnReasonCheckedListener {
        void onCheckedChanged(int position, boolean checked);
    }
}

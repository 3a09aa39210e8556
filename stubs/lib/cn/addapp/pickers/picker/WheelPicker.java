// Stand-in for android-pickers (cn.addapp.pickers), written for this project.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * A bottom dialog with a cancel / confirm bar over a row of wheel columns (NumberPickers).
 * Subclasses fill the columns and handle confirm.
 */
public abstract class WheelPicker {
    protected final Activity activity;
    private final Dialog dialog;
    private int pressedTextColor = 0xFF0288CE;
    private int selectedTextColor = 0xFF0288CE;
    private int lineColor = 0xFFDDDDDD;
    private int topPadding;
    protected boolean canLoop = true;
    protected boolean weightEnable;

    public WheelPicker(Activity activity) {
        this.activity = activity;
        this.dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setAnimationStyle(int animRes) {
        dialog.getWindow().setWindowAnimations(animRes);
    }

    public void setPressedTextColor(int color) {
        pressedTextColor = color;
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setTopPadding(int topPaddingDp) {
        topPadding = dp(topPaddingDp);
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setWheelModeEnable(boolean enable) {
    }

    public void setWeightEnable(boolean weightEnable) {
        this.weightEnable = weightEnable;
    }

    /**
     * Adds the wheel columns to the given row.
     */
    protected abstract void addColumns(LinearLayout row);

    protected abstract void onSubmit();

    public void show() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.addView(button("取消", v -> dialog.dismiss()), new LinearLayout.LayoutParams(0, dp(44), 1));
        bar.addView(button("确定", v -> {
            dialog.dismiss();
            onSubmit();
        }), new LinearLayout.LayoutParams(0, dp(44), 1));
        root.addView(bar);
        View line = new View(activity);
        line.setBackgroundColor(lineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout row = new LinearLayout(activity);
        row.setPadding(0, topPadding, 0, topPadding);
        addColumns(row);
        root.addView(row);

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private TextView button(String text, View.OnClickListener listener) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(pressedTextColor);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * A wheel column in the row; weight 0 gives an equal share.
     */
    protected NumberPicker addColumn(LinearLayout row, float weight) {
        NumberPicker column = new NumberPicker(activity);
        column.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // NumberPicker.setTextColor exists only from API 29, so below that the selected text
        // colour is dropped and the wheels keep the platform colour; the library's own wheels use
        // the colour on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            column.setTextColor(selectedTextColor);
        }
        row.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weightEnable && weight > 0 ? weight : 1));
        return column;
    }

    /**
     * Shows values in the column and selects the given index.
     */
    protected void setValues(NumberPicker column, String[] values, int selected) {
        column.setDisplayedValues(null);
        column.setMinValue(0);
        column.setMaxValue(Math.max(0, values.length - 1));
        column.setDisplayedValues(values.length == 0 ? new String[]{""} : values);
        column.setValue(Math.max(0, Math.min(selected, values.length - 1)));
        column.setWrapSelectorWheel(canLoop);
    }

    private int dp(int dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}

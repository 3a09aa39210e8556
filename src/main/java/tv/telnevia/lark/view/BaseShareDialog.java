/*
 * Builds the dialog once in its constructor: a root from dialog_base_share that holds a body, a
 * title and a bottom area filled from getBottomLayoutRes. The body is emptied and refilled from
 * createBodyViews on every show, so items added or replaced between shows appear on the next one.
 * Subclasses can swap the row or bottom layout, or override createBodyViews to show other views. A
 * single listener field receives both row and cancel taps, whichever of the three setters set it.
 */
package tv.telnevia.lark.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.BaseDialog;

/**
 * Bottom sheet with one row per DialogItem (or the body views a subclass makes) and a cancel
 * button. Tapping a row or cancel tells the listener and closes the sheet.
 */
public class BaseShareDialog extends BaseDialog {
    /**
     * Rows follow the order of this list, and duplicate items give duplicate rows.
     */
    private final List<DialogItem> items = new ArrayList<>();
    private OnSpeechSelectListener listener;
    private final ViewGroup dialogRoot;
    private final ViewGroup body;
    private final TextView titleText;
    private final View cancelButton;

    public BaseShareDialog(Context context) {
        this(context, R.style.dialog);
    }

    public BaseShareDialog(Context context, int themeResId) {
        super(context, themeResId);
        dialogRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_base_share, null);
        body = dialogRoot.findViewById(R.id.dialog_body);
        titleText = dialogRoot.findViewById(R.id.dialog_title);
        ViewGroup bottom = dialogRoot.findViewById(R.id.dialog_bottom);
        // Called from this constructor before any subclass constructor body runs, so an override
        // must return a fixed layout and must not read subclass fields.
        LayoutInflater.from(context).inflate(getBottomLayoutRes(), bottom, true);
        // Looked up only after the bottom layout is inflated, so the button is found whether it
        // comes from the main layout or the bottom layout.
        cancelButton = dialogRoot.findViewById(R.id.negativeBtn);
        // The listener is read at tap time, so it may be set after construction; the sheet closes
        // even when there is no listener.
        cancelButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        });
        setContentView(dialogRoot);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setWindowAnimations(R.style.bottom_dialog_ani);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public void show() {
        // Without this clearing, every show would add the rows again below those from the last
        // show.
        body.removeAllViews();
        for (View view : createBodyViews()) {
            body.addView(view);
        }
        super.show();
    }

    /**
     * One row per item, inflated from getOptionRowLayoutRes(), whose text view is R.id.optionHint.
     */
    protected View[] createBodyViews() {
        View[] rows = new View[items.size()];
        for (int i = 0; i < rows.length; i++) {
            final DialogItem item = items.get(i);
            // Inflated against body to get its layout params but not attached; show adds the rows.
            rows[i] = LayoutInflater.from(getContext()).inflate(getOptionRowLayoutRes(), body, false);
            ((TextView) rows[i].findViewById(R.id.optionHint)).setText(item.getTitle());
            rows[i].setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemSelected(item);
                }
                dismiss();
            });
        }
        return rows;
    }

    protected int getOptionRowLayoutRes() {
        return R.layout.dialog_base_share_option_row;
    }

    protected int getBottomLayoutRes() {
        return R.layout.dialog_base_share_bottom;
    }

    public ViewGroup getDialogRoot() {
        return dialogRoot;
    }

    public void addItem(DialogItem item) {
        items.add(item);
    }

    /**
     * Replaces all items; a null array throws NullPointerException in the for-each loop.
     */
    public void setItems(DialogItem[] newItems) {
        items.clear();
        for (DialogItem item : newItems) {
            items.add(item);
        }
    }

    /**
     * setOnSelectListener, setOnItemSelectListener and setOnSpeechSelectListener all set the same
     * field, so the last call wins.
     */
    public void setOnSelectListener(OnSpeechSelectListener listener) {
        this.listener = listener;
    }

    public void setOnItemSelectListener(OnSpeechSelectListener listener) {
        this.listener = listener;
    }

    public void setOnSpeechSelectListener(OnSpeechSelectListener listener) {
        this.listener = listener;
    }

    public void setShowTitle(boolean show) {
        titleText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setShowCancel(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setCancelButtonVisible(boolean visible) {
        setShowCancel(visible);
    }

    public void setOutsideCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    /**
     * Callers name the two callbacks either onItemSelected/onCancel or onSpeechSelected/
     * onSpeechCancel; the dialog calls the first pair, which hands on to the second by default.
     */
    public interface OnSpeechSelectListener {
        default void onItemSelected(DialogItem item) {
            onSpeechSelected(item);
        }

        default void onCancel() {
            onSpeechCancel();
        }

        /**
         * These defaults are empty, so a listener that overrides neither pair ignores every tap.
         */
        default void onSpeechSelected(DialogItem item) {
        }

        default void onSpeechCancel() {
        }
    }
}

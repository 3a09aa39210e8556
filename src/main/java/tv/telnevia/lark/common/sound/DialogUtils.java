/*
 * Builds and shows a styled dialog with an optional title, body text, input field and up to two
 * buttons, all inflated from one layout. The public methods are layers of defaults that all end in
 * createDialog: showTwoButtonDialog makes the dialog cancellable, showStyledDialog makes both
 * buttons primary-coloured, and showFullDialog passes no input hint. Button taps are reported
 * through DialogCallback. The dialog is returned even when it could not be shown.
 */
package tv.telnevia.lark.common.sound;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.telnevia.lark.R;

public class DialogUtils {
    public static Dialog showTwoButtonDialog(Context context, CharSequence title, CharSequence content, CharSequence btnLeft, CharSequence btnRight, final DialogCallback callback) {
        // Passes true for btnDismiss, so the back key and touches outside the dialog close it.
        return showStyledDialog(context, title, content, btnLeft, btnRight, true, callback);
    }

    public static Dialog showStyledDialog(final Context context, CharSequence title, CharSequence content, CharSequence btnLeft, CharSequence btnRight,
                                          boolean btnDismiss, final DialogCallback callback) {
        // Both buttons keep the layout's primary text colour.
        return showFullDialog(context, title, content, btnLeft, true, btnRight, true, btnDismiss, callback);
    }

    public static Dialog showFullDialog(final Context context, CharSequence title, CharSequence content, CharSequence btnLeft, boolean isPrimaryLeft, CharSequence btnRight, boolean isPrimaryRight,
                                        boolean btnDismiss, final DialogCallback callback) {
        // A null hint keeps the input field hidden.
        return createDialog(context, title, content, null, btnLeft, isPrimaryLeft, btnRight, isPrimaryRight, btnDismiss, callback);
    }

    /**
     * Sizes the window, then fills each text view from its argument and hides any view whose text
     * is null or empty. The click listeners run the callback first and then close the dialog.
     */
    private static Dialog createDialog(final Context context, CharSequence title, CharSequence content, CharSequence hintContent, CharSequence btnLeft, boolean isPrimaryLeft, CharSequence btnRight, boolean isPrimaryRight,
                                       boolean btnDismiss, final DialogCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.layout_dialog, null);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.SpringBackAnimation);
            // Clears the decor padding so the fixed width set below is the dialog's visible width.
            window.getDecorView().setPadding(0,0,0,0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Converts 295 dp to pixels for this screen; the height follows the content.
            lp.width = DensityUtils.dpToPx(context, 295.0F);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        dialog.setContentView(dialogView);
        // btnDismiss governs both the back key and touches outside the window. Closing the dialog
        // either way calls neither callback method, because no cancel listener is set.
        dialog.setCancelable(btnDismiss);
        dialog.setCanceledOnTouchOutside(btnDismiss);
        final TextView textViewTitle = (TextView) dialog.findViewById(R.id.dialog_info_text1);
        final TextView textViewContent = (TextView) dialog.findViewById(R.id.dialog_info_text2);
        final EditText editTextHint = (EditText) dialog.findViewById(R.id.dialog_edit_text);
        final TextView textViewBtnLeft = (TextView) dialog.findViewById(R.id.dialog_btn_left);
        final TextView textViewBtnRight = (TextView) dialog.findViewById(R.id.dialog_btn_right);

        if (TextUtils.isEmpty(title)) {
            textViewTitle.setVisibility(View.GONE);
        } else {
            textViewTitle.setText(title);
        }
        if (TextUtils.isEmpty(content)) {
            textViewContent.setVisibility(View.GONE);
        } else {
            textViewContent.setText(content);
        }
        // A hint switches the dialog to input mode: the body text is hidden and the edit field
        // shows the hint.
        if (TextUtils.isEmpty(hintContent)) {
            editTextHint.setVisibility(View.GONE);
        } else {
            textViewContent.setVisibility(View.GONE);
            editTextHint.setVisibility(View.VISIBLE);
            editTextHint.setHint(hintContent);
        }
        if (!TextUtils.isEmpty(btnLeft)) {
            if (!isPrimaryLeft) {
                // A non-primary left button gets the grey selector colour.
                textViewBtnLeft.setTextColor(context.getResources().getColorStateList(R.color.common_grey_text_color_selector));
            }
            textViewBtnLeft.setText(btnLeft);
            textViewBtnLeft.setVisibility(View.VISIBLE);
        } else {
            // The cast requires the right button's parent to be a LinearLayout. Clearing the left
            // margin means a lone right button has no gap to its left.
            textViewBtnLeft.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textViewBtnRight.getLayoutParams();
            params.leftMargin = 0;
            textViewBtnRight.setLayoutParams(params);
        }
        if (!TextUtils.isEmpty(btnRight)) {
            if (!isPrimaryRight) {
                // A non-primary right button gets the grey selector colour.
                textViewBtnRight.setTextColor(context.getResources().getColorStateList(R.color.common_grey_text_color_selector));
            }
            textViewBtnRight.setText(btnRight);
            textViewBtnRight.setVisibility(View.VISIBLE);
        } else {
            textViewBtnRight.setVisibility(View.GONE);
        }

        textViewBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the soft keyboard opened for the input field before the dialog goes away.
                if (editTextHint.getVisibility() == View.VISIBLE) {
                    AppUtils.hideKeyboard(context, editTextHint);
                }
                if (callback != null) {
                    callback.onLeftClick(dialog);
                }
                // The left button always dismisses the dialog, after the callback has run.
                dialog.dismiss();
            }
        });
        textViewBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editTextHint.getVisibility() == View.VISIBLE) {
                    AppUtils.hideKeyboard(context, editTextHint);
                }
                if (callback != null) {
                    // Hands over the field's current text, even when the field is hidden.
                    callback.onRightClick(dialog, editTextHint.getText());
                }
                // With an input field shown, the caller decides when to dismiss
                if (editTextHint.getVisibility() != View.VISIBLE) {
                    dialog.dismiss();
                }
            }
        });
        // Shows the dialog only for an Activity that is not finishing. For any other Context the
        // dialog is returned unshown for the caller to handle. A failure inside show is printed
        // rather than thrown.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return dialog;
    }

    /**
     * Receives button taps; onRightClick also gets the text of the input field.
     */
    public interface DialogCallback {
        void onLeftClick(DialogInterface dialog);
        void onRightClick(DialogInterface dialog, Editable text);
    }
}

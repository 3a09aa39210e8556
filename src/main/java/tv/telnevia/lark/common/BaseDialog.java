/*
 * Abstract Dialog base that keeps the creating Context and falls back to R.style.dialog when no
 * theme is given. Its dismiss does nothing unless the dialog is showing.
 */
package tv.telnevia.lark.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import tv.telnevia.lark.R;

public abstract class BaseDialog extends Dialog {

    protected Context context;

    public BaseDialog(Context context) {
        this(context, R.style.dialog);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }

}

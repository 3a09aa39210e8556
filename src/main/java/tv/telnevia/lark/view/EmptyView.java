/*
 * Builds its two children in code: a vertical, centred LinearLayout holding an ImageView above a
 * TextView, both wrap_content. Callers fill them through the two setters, which take resource ids
 * only.
 */
package tv.telnevia.lark.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.telnevia.lark.R;

/**
 * A centered picture over a line of text, shown in place of an empty or failed list.
 */
public class EmptyView extends LinearLayout {
    private ImageView imageView;
    private TextView textView;

    public EmptyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        // The text size of 14 is in sp, the unit that setTextSize(float) uses. The top padding
        // comes from a dimension resource and sets the gap below the picture.
        textView.setTextColor(getResources().getColor(R.color.color_999999));
        textView.setTextSize(14);
        textView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.empty_view_text_margin), 0, 0);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setEmptyImage(@DrawableRes int resId) {
        imageView.setImageResource(resId);
    }

    public void setContentText(@StringRes int resId) {
        textView.setText(resId);
    }
}

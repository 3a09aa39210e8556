package tv.telnevia.lark.view.badgetextview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A small tag: text, with an optional icon, on a pill of the background colour.
 */
public class MaterialBadgeTextView extends AppCompatTextView {
    private final GradientDrawable background = new GradientDrawable();

    public MaterialBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setCornerRadius(1000);
        setBackground(background);
    }

    @Override
    public void setBackgroundColor(int color) {
        background.setColor(color);
        setBackground(background);
    }
}

/*
 * Extends AppCompatTextView without adding behaviour; both constructors pass straight through to
 * the superclass, so it behaves as a plain text view.
 */
package tv.telnevia.lark.common.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class KeywordTextView extends AppCompatTextView {

    public KeywordTextView(Context context) {
        super(context);
    }

    public KeywordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

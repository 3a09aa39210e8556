/*
 * A SwitchCompat with only the constructor used for XML inflation, so it can be declared in
 * layouts, plus a listener type that receives the switch itself.
 */
package tv.telnevia.lark.common.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The on/off switch on setting rows.
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface CheckChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}

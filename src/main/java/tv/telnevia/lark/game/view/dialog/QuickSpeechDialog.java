/*
 * Customises the inherited share dialog by returning the quick-speech layout resources from its
 * two layout hooks, one for each option row and one for the bottom area.
 */
package tv.telnevia.lark.game.view.dialog;

import android.content.Context;

import tv.telnevia.lark.R;
import tv.telnevia.lark.view.BaseShareDialog;

public class QuickSpeechDialog extends BaseShareDialog {

    public QuickSpeechDialog(Context context) {
        super(context);
    }

    @Override
    protected int getOptionRowLayoutRes() {
        return R.layout.dialog_quick_speech_option_row;
    }

    @Override
    protected int getBottomLayoutRes() {
        return R.layout.dialog_bottom_quick_speech;
    }

}

/*
 * Builds the whole dialog in its constructor, so callers only create and show it. The activity
 * supplies the strings and is handed to PermissionUtils.openAppSettings by the positive button.
 */
package tv.telnevia.lark.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.PermissionUtils;

/**
 * Tells the user that singing needs the microphone permission and offers the app's settings page.
 */
public class PermissionTipDialog extends AlertDialog {

    public PermissionTipDialog(final Activity activity) {
        super(activity);
        setTitle(R.string.permission_dialog_title);
        setMessage(activity.getString(R.string.permission_record_audio_tips));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.permission_dialog_confirm), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionUtils.openAppSettings(activity);
            }
        });
        // The cast picks the listener overload of setButton over the Message one. With no
        // listener, a click on this button only dismisses the dialog.
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.cancel), (OnClickListener) null);
    }
}

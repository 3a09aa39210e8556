/*
 * Shows a loading dialog that cannot be cancelled and plays an animated WebP, kept as a single
 * static instance. showLoading creates the instance on first use and shows it. dismissLoading
 * hides it and drops the reference, so the next show builds a fresh dialog for the context then
 * given. Releasing the back key also calls dismissLoading.
 */
package tv.telnevia.lark.common.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.BaseDialog;
import tv.telnevia.lark.common.sound.ResourceUris;
import tv.telnevia.lark.common.view.fresco.WebpAnimView;

public class LoadingDialog extends BaseDialog {
    /**
     * Shared across callers; a later showLoading reuses this instance and ignores the context it
     * is given.
     */
    private static LoadingDialog instance;
    private WebpAnimView animView;

    public static void showLoading(Context context) {
        if (instance == null) {
            instance = new LoadingDialog(context);
        }
        instance.displayLoading();
    }

    public static void dismissLoading() {
        if (instance != null) {
            instance.hideLoading();
            instance = null;
        }
    }

    public LoadingDialog(Context context) {
        super(context, R.style.loadingDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_monkey_loading);
        animView = (WebpAnimView) findViewById(R.id.img_monkey_loading);
        // Cancelling by touch and by back is disabled; the key listener below handles back
        // instead.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissLoading();
                }
                // Returning false also leaves the key event to normal handling.
                return false;
            }
        });
    }

    private void displayLoading() {
        try {
            // On first display show() runs onCreate, which assigns animView, so the URI is set
            // only after this call.
            super.show();
            animView.setWebpAnimUri(ResourceUris.fromResource(R.drawable.loading_ani));
        } catch (Exception e) {
            // Any exception is printed and swallowed, so callers never see a failure to show or
            // hide.
            e.printStackTrace();
        }
    }

    private void hideLoading() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * A four-digit code is drawn from SecureRandom when the dialog is created, and the trimmed input
 * is compared with it on OK. A match returns a random UUID without dashes as the ticket. Every
 * exit goes through finish, which dismisses first and then reports to the callback if one is set.
 */
package tv.telnevia.lark.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.UUID;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.BaseDialog;
import tv.telnevia.lark.login.callback.ResultCallback;

/**
 * The human check before an SMS code is sent: the user types the digits shown. A pass calls
 * onResult(Activity.RESULT_OK, ticket); the ticket goes with the captcha request. Cancel calls
 * onResult(Activity.RESULT_CANCELED, null). A wrong answer shows new digits.
 */
public class CaptchaDialog extends BaseDialog implements View.OnClickListener {
    private static final SecureRandom random = new SecureRandom();

    private ResultCallback callback;
    private TextView codeText;
    private TextView tipText;
    private EditText inputEdit;
    private String code;

    public CaptchaDialog(Context context) {
        super(context);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void setResultCallback(ResultCallback callback) {
        setCallback(callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_captcha);
        // Outside touches are ignored, so only the cancel button or the back key can cancel.
        setCanceledOnTouchOutside(false);
        codeText = (TextView) findViewById(R.id.captcha_code_txt);
        tipText = (TextView) findViewById(R.id.captcha_tip_txt);
        inputEdit = (EditText) findViewById(R.id.captcha_input_edt);
        findViewById(R.id.captcha_cancel_btn).setOnClickListener(this);
        findViewById(R.id.captcha_ok_btn).setOnClickListener(this);
        // The back key also counts as cancel.
        setOnCancelListener(dialog -> finish(Activity.RESULT_CANCELED, null));
        newCode();
    }

    private void newCode() {
        // nextInt(10000) gives 0 to 9999 and %04d pads it, so 42 shows as 0042 and the user must
        // type all four digits.
        code = String.format("%04d", random.nextInt(10000));
        codeText.setText(code);
        inputEdit.setText("");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.captcha_cancel_btn) {
            finish(Activity.RESULT_CANCELED, null);
        } else if (code.equals(inputEdit.getText().toString().trim())) {
            // The match is exact after trimming surrounding spaces, so " 0042 " passes but "42"
            // does not. The ticket is 32 hex characters: a random UUID with its four dashes
            // removed.
            finish(Activity.RESULT_OK, UUID.randomUUID().toString().replace("-", ""));
        } else {
            tipText.setText(R.string.login_captcha_wrong);
            newCode();
        }
    }

    /**
     * dismiss does not fire the cancel listener, so a pass or a button cancel reports once. A
     * back-key cancel reaches here through the cancel listener instead.
     */
    private void finish(int resultCode, String ticket) {
        dismiss();
        if (callback != null) {
            callback.onResult(resultCode, ticket);
        }
    }
}

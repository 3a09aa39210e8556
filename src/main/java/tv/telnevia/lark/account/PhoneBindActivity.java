/*
 * Lets the user bind, rebind or verify a phone number with an SMS code. onCreate reads a prefilled
 * number and an operation type from the launching intent and wires the views, and two text
 * watchers keep the phone and msgCode fields in step with the inputs. Requesting a code goes
 * through a captcha dialog whose callback asks AccountPresenter for an SMS code;
 * onCodeRequestResult then starts a countdown that holds the send button through codeSending.
 * Submitting calls bindAccount, and onBindResult turns the returned code into a toast, a dialog,
 * or a RESULT_OK result before finishing.
 */
package tv.telnevia.lark.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.telnevia.lark.account.bind.AccountContract;
import tv.telnevia.lark.account.bind.AccountPresenter;
import tv.telnevia.lark.common.BaseCompatActivity;
import tv.telnevia.lark.common.sound.DialogUtils;
import tv.telnevia.lark.common.view.LoadingDialog;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.data.ErrorCode;
import tv.telnevia.lark.login.CaptchaDialog;
import tv.telnevia.lark.login.callback.ResultCallback;
import tv.telnevia.lark.setting.AccountBindActivity;
import tv.telnevia.lark.util.CountdownHelper;
import tv.telnevia.lark.util.PhoneUtils;

/**
 * 手机绑定页
 *
 */
public class PhoneBindActivity extends BaseCompatActivity implements View.OnClickListener, AccountContract.BindView {

    private static final String TAG = PhoneBindActivity.class.getSimpleName();

    /**
     * Length of the code-request countdown in seconds; onTick shows this value minus the tick
     * value it receives.
     */
    private static int countdownSeconds = 60;

    private LinearLayout rootLayout;
    private ImageButton backButton;
    private TextView titleView;
    private TextView skipView;
    private EditText phoneEdit;
    private EditText codeEdit;

    private Button sendCodeButton;
    private Button bindButton;


    private String phone;
    private String msgCode;
    /**
     * Values compared against the operationType extra. Bind, rebind and skip share the bind labels
     * and the success path that returns the phone and code. Next step shows verification labels
     * and reports success with an empty intent. Skip also shows the skip link and hides the back
     * button.
     */
    public static int bindType = 1;
    public static int nextStepType = 3;
    public static int skipType = 4;
    public static int rebindType = 5;
    /**
     * Read once in onCreate; it defaults to bindType when the extra is absent.
     */
    private int operationType;

    private AccountPresenter bindPresenter;

    private DialogUtils.DialogCallback dialogCallback;

    /**
     * True while the countdown runs; updateSendButton leaves the button alone while it is set, so
     * typing during a countdown cannot re-enable it or overwrite the seconds label.
     */
    private boolean codeSending = false;

    /**
     * Keyed by "send_msg_code", the same key used to start it in onCodeRequestResult and to remove
     * it in onDestroy.
     */
    CountdownHelper countdownTimer = new CountdownHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(tv.telnevia.lark.R.layout.activity_phone_bind);
        // A missing number extra becomes an empty string, which keeps the later length and masking
        // calls working.
        phone = getIntent().getExtras().getString("bindPhone", "");
        operationType = getIntent().getExtras().getInt("operationType", bindType);
        bindPresenter = new AccountPresenter(this);

        initPhoneViews();
        initDialogCallback();
    }

    @Override
    protected void initViews() {

    }

    private void initPhoneViews() {

        rootLayout = (LinearLayout) findViewById(tv.telnevia.lark.R.id.ll_root);
        backButton = (ImageButton) findViewById(tv.telnevia.lark.R.id.ib_back);
        titleView = (TextView) findViewById(tv.telnevia.lark.R.id.tv_title);
        skipView = (TextView) findViewById(tv.telnevia.lark.R.id.tv_skip);
        phoneEdit = (EditText) findViewById(tv.telnevia.lark.R.id.et_phone);
        codeEdit = (EditText) findViewById(tv.telnevia.lark.R.id.et_phone_code);
        sendCodeButton = (Button) findViewById(tv.telnevia.lark.R.id.bt_send_msg_code);
        bindButton = (Button) findViewById(tv.telnevia.lark.R.id.bt_bind);

        if (operationType == skipType) {
            skipView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.INVISIBLE);
        }

        backButton.setOnClickListener(this);
        skipView.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);

        // An empty listener still makes the root clickable, so taps on the background are consumed
        // there.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // phone keeps the unmasked number while the field shows the masked form; both have the
        // same length, so the cursor lands at the end. phone only changes once the user edits the
        // field, because the watcher is added after this call.
        phoneEdit.setText(maskPhone(phone));
        phoneEdit.setSelection(phone.length());
        // With an empty number updateSendButton changes nothing, and the bind button starts grey.
        updateSendButton();
        updateBindButton(operationType, false);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                phone = s.toString();
                updateSendButton();

                // The bind button turns white only when the number has 11 characters and the code
                // more than 3; a valid number with a short code leaves the colour as it was. For
                // example, typing the 11th digit while the code field holds "1234" turns it white.
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                    if (!TextUtils.isEmpty(msgCode) && msgCode.length() > 3) {
                        updateBindButton(operationType, true);
                    }
                } else {
                    updateBindButton(operationType, false);
                }
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                msgCode = s.toString();

                // Same rule as the phone watcher, checked from the code side; each watcher reads
                // the field the other one writes.
                if (!TextUtils.isEmpty(msgCode) && msgCode.length() > 3) {
                    if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                        updateBindButton(operationType, true);
                    }
                } else {
                    updateBindButton(operationType, false);
                }
            }
        });

    }

    /**
     * Neither button does anything, so the error dialogs in onBindResult only inform.
     */
    private void initDialogCallback() {

        dialogCallback = new DialogUtils.DialogCallback() {
            @Override
            public void onLeftClick(DialogInterface dialog) {}

            @Override
            public void onRightClick(DialogInterface dialog, Editable content) {
            }
        };
    }

    /**
     * Replaces indices 3 to 6 with asterisks and keeps every other character, so "12345678901"
     * becomes "123****8901", "12345" becomes "123**", and an empty string stays empty.
     */
    public String maskPhone(String phoneNuber) {
        StringBuilder phoneBuilder = new StringBuilder();

        for (int i = 0; i < phoneNuber.length(); i++) {
            if (i >= 3 && i <= 6) {
                phoneBuilder.append("*");
            } else {
                phoneBuilder.append(phoneNuber.charAt(i));
            }
        }
        return phoneBuilder.toString();
    }

    /**
     * An 11-character number with no countdown gives an enabled white button. Any other non-empty
     * number gives a disabled grey one unless a countdown holds it, and an empty number leaves the
     * button as it was.
     */
    private void updateSendButton() {
        if (!TextUtils.isEmpty(phone)) {
            if (phone.length() == 11 && !codeSending) {
                sendCodeButton.setEnabled(true);
                sendCodeButton
                        .setBackgroundResource(tv.telnevia.lark.R.drawable.btn_login_no_select);
                sendCodeButton.setText("获取验证码");
                sendCodeButton.setTextColor(getResources().getColor(android.R.color.white));
            } else {
                if (!codeSending) {
                    sendCodeButton.setEnabled(false);
                    sendCodeButton
                            .setBackgroundResource(tv.telnevia.lark.R.drawable.btn_login_no_select);
                    sendCodeButton.setText("获取验证码");
                    sendCodeButton.setTextColor(getResources().getColor(
                            tv.telnevia.lark.R.color.color_999999));
                }
            }
        }
    }

    /**
     * Changes only the text colour (white when enable is true, grey otherwise) and the labels,
     * never setEnabled, so taps on the bind button are still filtered by the phone check in
     * onClick. The operationType parameter picks the button and title text.
     */
    private void updateBindButton(int operationType, boolean enable) {
        if (enable) {
            bindButton.setBackgroundResource(tv.telnevia.lark.R.drawable.btn_login_no_select);
            bindButton.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            bindButton.setBackgroundResource(tv.telnevia.lark.R.drawable.btn_login_no_select);
            bindButton.setTextColor(getResources().getColor(
                    tv.telnevia.lark.R.color.color_999999));
        }

        if (operationType == bindType || operationType == rebindType
                || operationType == skipType) {
            bindButton.setText("立即绑定");
            titleView.setText("手机绑定");
        } else if (operationType == nextStepType) {
            bindButton.setText("下一步");
            titleView.setText("手机验证");
        }
    }

    @Override
    public void onBindResult(int operation, int code, String message) {
        LoadingDialog.dismissLoading();
        // Branches on the operationType field, not the operation argument. Code 0 is success:
        // bind-type operations store the phone through AccountBindActivity.saveBindToUser and
        // return phone and msgCode to the caller.
        if (code == 0) {
            if (operationType == bindType ||
                    operationType == rebindType ||
                    operationType == skipType
                    ) {
                ToastUtil.show("绑定成功");
                AccountBindActivity.saveBindToUser(0, phone);
                Intent intent = new Intent();
                intent.putExtra("bindPhone", phone);
                intent.putExtra("msgCode", msgCode);
                setResult(RESULT_OK, intent);
                finish();
            } else if (operationType == nextStepType) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        } else {
            // For the next-step type, ALREADY_BIND and PHONE_ALREADY_REGISTERED are handled like
            // success and return at once, so no dialog or toast follows.
            ErrorCode error = ErrorCode.getErrorCode(code);
            switch (error) {
                case ALREADY_BIND:
                    if (operationType == nextStepType) {
                        setResult(RESULT_OK, new Intent());
                        finish();
                        return;
                    }

                    DialogUtils.showTwoButtonDialog(context, "提示", "绑定失败，账号已存在，请切换至手机号登录",
                            "", "知道了", dialogCallback);
                    break;

                case MSG_CODE_ERROR:
                    ToastUtil.show("手机验证码错误");
                    break;
                case BIND_FAIL:
                    DialogUtils.showTwoButtonDialog(context, "提示", "绑定失败", "", "知道了", dialogCallback);
                    break;

                case PHONE_ALREADY_REGISTERED:
                    if (operationType == nextStepType) {
                        setResult(RESULT_OK, new Intent());
                        finish();
                        return;
                    }
                    ToastUtil.show("该手机号已被绑定");
                    break;
                default:
                    // Codes without their own case show the message passed in, unchanged.
                    ToastUtil.show(message);
                    break;
            }
        }
    }

    @Override
    public void onCodeRequestResult(int operation, String errorMsg) {
        // Operation 0 means the code was sent and starts the countdown; any other value re-enables
        // the send button and shows a toast.
        if (operation == 0) {
            // 获取验证码成功
            countdownTimer.start("send_msg_code", countdownSeconds, new CountdownHelper.CountdownListener() {
                @Override
                public void onFinish(int countdown) {
                    // Releases the hold and offers a resend, whatever the current number's length.
                    codeSending = false;
                    sendCodeButton.setEnabled(true);
                    sendCodeButton
                            .setBackgroundResource(tv.telnevia.lark.R.drawable.btn_login_no_select);
                    sendCodeButton.setText("重新发送");
                    sendCodeButton.setTextColor(getResources().getColor(android.R.color.white));

                }

                @Override
                public void onTick(int countdown) {
                    codeSending = true;
                    // Shows countdownSeconds minus the tick value, so a tick value of 15 gives
                    // "45s"; codeSending is set on every tick, which keeps updateSendButton from
                    // changing the label.
                    sendCodeButton.setText((countdownSeconds - countdown) + "s");
                    sendCodeButton.setTextColor(getResources().getColor(
                            tv.telnevia.lark.R.color.color_999999));
                }
            });
        } else {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setBackgroundResource(tv.telnevia.lark.R.drawable.btn_login_no_select);

            // Three specific codes get fixed messages (sent too often, SMS sending failed, invalid
            // number); every other code shows errorMsg.
            if (21020 == operation) {
                ToastUtil.show("验证码发送过于频繁");
            }else if (21019 == operation){
                ToastUtil.show("短信发送失败");
            }else if (21018 == operation){
                ToastUtil.show("手机号码无效");
            }else {
                ToastUtil.show(errorMsg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case tv.telnevia.lark.R.id.ib_back:
                finish();
                break;

            case tv.telnevia.lark.R.id.tv_skip:
                finish();
                break;

            case tv.telnevia.lark.R.id.bt_send_msg_code:
                // This PhoneUtils check, not the button colour, decides whether a code request can
                // start.
                if (!PhoneUtils.isPhoneNumber(phone)) {
                    ToastUtil.show("手机号格式错误");
                    return;
                }
                // Disabled before the captcha opens so repeated taps cannot open several dialogs.
                // It is enabled again by a failed or cancelled captcha, by onCodeRequestResult or
                // when the countdown finishes.
                sendCodeButton.setEnabled(false);
                sendCodeButton.setBackgroundResource(tv.telnevia.lark.R.drawable.btn_login_no_select);

                showCaptchaDialog();

                break;

            case tv.telnevia.lark.R.id.bt_bind:
                // Only the number is checked before submitting; msgCode goes to the presenter as
                // typed and is null if the code field was never edited.
                if (!PhoneUtils.isPhoneNumber(phone)) {
                    ToastUtil.show("手机格式错误");
                    return;
                }
                submitBind();
                break;

        }
    }

    private void showCaptchaDialog() {
        // Any exception while building or showing the captcha is caught and reported by a toast
        // instead of ending the activity.
        try {
            CaptchaDialog captchaDialog = new CaptchaDialog(this);
            captchaDialog.setResultCallback(new CaptchaCallback());
            captchaDialog.show();
        }catch (Exception e) {
            e.printStackTrace();

            ToastUtil.showCached("验证码界面错误");
        }
    }

    public void submitBind() {
        // The loading dialog shown here is dismissed at the start of onBindResult.
        LoadingDialog.showLoading(this);
        bindPresenter.bindAccount(0, phone, msgCode);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks stop updating this activity's buttons, then clears
        // and drops the presenter.
        countdownTimer.removeTimer("send_msg_code");

        if (null != bindPresenter) {
            bindPresenter.clear();
        }

        bindPresenter = null;
    }

    /**
     * Receives the captcha outcome. A result code of -1 passes the captcha result string and the
     * phone to requestLoginCode; any other code re-enables the send button and shows a failure
     * toast.
     */
    private final class CaptchaCallback implements ResultCallback {

        @Override
        public void onResult(int resultCode, String result) {
            if (-1 == resultCode) {
                bindPresenter.requestLoginCode(phone, result);
            } else {
                sendCodeButton.setEnabled(true);
                ToastUtil.showCached("验证码验证失败");
            }
        }
    }
}

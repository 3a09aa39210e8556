/*
 * Second page of phone login: it requests the SMS code for the number passed to showVerification,
 * runs a 60-second resend countdown, and logs the user in with the typed code. showVerification
 * stores the VerificationInfo that both resend and submit need, shows the grouped number and calls
 * sendCode. When the send succeeds, the countdown starts, the code field is cleared and focused,
 * and CaptchaHelper may fill in the code. A resend tap reopens the captcha dialog, and its new
 * ticket replaces the old one before showVerification runs again. A successful login saves the
 * user and the last login phone, dispatches message 101 and posts an EventBus event.
 */
package tv.telnevia.lark.login;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.telnevia.lark.R;
import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.common.BaseFragment;
import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.common.sound.Logger;
import tv.telnevia.lark.common.view.LoadingDialog;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.login.callback.ResultCallback;
import tv.telnevia.lark.login.model.Captcha;
import tv.telnevia.lark.login.model.VerificationInfo;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.util.CaptchaHelper;
import tv.telnevia.lark.util.ConstellationHelper;
import tv.telnevia.lark.view.clickanimview.BamRelativeLayout;

public class EnterVerificationFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = EnterVerificationFragment.class.getSimpleName();

    private final int maxPhoneLength = 13;
    private final char separatorChar = ' ';
    /**
     * Also a state flag: 60 means no countdown is running, which onClick requires before a resend.
     * The countdown task lowers it to 1 and then puts it back to 60.
     */
    private int countdownSeconds = 60;

    private EditText codeEdit;
    private View rootView;
    private BamRelativeLayout codeLayout;
    private ImageButton nextButton;
    private TextView currentPhoneText;
    private TextView resendText;
    /**
     * Set by the first resend tap and not cleared in this class, so every later successful send
     * from this fragment instance shows the resend tip.
     */
    private boolean resendRequested;
    private VerificationInfo verificationInfo;
    /**
     * Kept so that startCountdown and resetResendCountdown can remove the pending tick from
     * resendText's queue.
     */
    private Runnable resendCountdownTask;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates; later calls reuse the cached view and bind its children
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_enter_verification, null);
        }
        codeEdit = (EditText) rootView.findViewById(R.id.enter_code_edt);
        codeLayout = (BamRelativeLayout) rootView.findViewById(R.id.enter_code_ly);
        nextButton = (ImageButton) rootView.findViewById(R.id.enter_code_ib);
        currentPhoneText = (TextView) rootView.findViewById(R.id.current_phone_txt);
        resendText = (TextView) rootView.findViewById(R.id.resent_txt);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nextButton.setEnabled(false);

        codeEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Any non-empty code enables the next control; its length is not checked
                        // before submit.
                        if (!TextUtils.isEmpty(editable)) {
                            nextButton.setEnabled(true);
                        } else {
                            nextButton.setEnabled(false);
                        }
                    }
                }
        );
        resendText.setOnClickListener(this);
        // As on the phone page, submission runs on a touch of the code area, gated by the enabled
        // button and by ConstellationHelper.isFastClick().
        codeLayout.setOnTouchListener(view1 -> onLayoutTouch(view1));
        rootView.setOnClickListener(EnterVerificationFragment.this::onRootClicked);
    }

    private void onLayoutTouch(View view) {
        if (!nextButton.isEnabled()) {
            return;
        }
        if (ConstellationHelper.isFastClick()) {
            return;
        }
        submitCode();
    }

    private void onRootClicked(View view) {
        if (getContext() == null) {
            return;
        }
        AppUtils.hideSoftInput(getContext(), codeEdit);
    }

    // Groups the digits as "xxx xxxx xxxx", capped at maxPhoneLength characters
    private String formatPhone(String phone) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.equals(phone, stringBuilder.toString())) {
            stringBuilder.delete(0, stringBuilder.length());
            for (int i = 0, length = phone.length(); i < length; i++) {
                char c = phone.charAt(i);
                if (c != separatorChar) {
                    stringBuilder.append(c);
                }
                if (isSeparatorPosition(stringBuilder.length())) {
                    stringBuilder.append(separatorChar);
                }
            }

            if (stringBuilder.length() > maxPhoneLength) {
                stringBuilder.delete(maxPhoneLength, stringBuilder.length());
            }
            return stringBuilder.toString();
        } else {
            return null;
        }
    }

    private boolean isSeparatorPosition(int position) {
        return (3 == position
                || 8 == position
        );
    }

    @Override
    protected void onLazyLoad() {
    }

    @Override
    public void onClick(View view) {
        // A resend needs stored verification info, because the new ticket is written into it, and
        // an idle countdown. It then goes through the captcha dialog again instead of calling
        // sendCode directly.
        if (view.getId() == R.id.resent_txt) {
            if (verificationInfo == null) {
                return;
            }
            // resend only once the countdown has finished
            if (countdownSeconds != 60) {
                return;
            }
            resendRequested = true;
            requestCaptcha();
        }
    }

    private void submitCode() {
        // The phone number comes from EnterPhoneFragment without separators, and that form is what
        // is sent as "phonenum". The loading dialog opened below is dismissed in both
        // verifyCallback branches.
        if (verificationInfo == null
                || TextUtils.isEmpty(verificationInfo.getPhoneNum())) {
            return;
        }
        final String phoneCode = codeEdit.getText().toString().trim();
        LoadingDialog.showLoading(getContext());
        new HttpRequest.Builder()
                .addParam("phonenum", verificationInfo.getPhoneNum())
                .addParam("phone_captcha", phoneCode)
                .setUrl(ApiUrls.login)
                .build()
                .postJson(verifyCallback);
    }

    /**
     * Server code 0 means logged in; any other code shows the server's message. If the data is
     * null after code 0, only the loading dialog is closed and no page changes.
     */
    private ApiCallback<ResultData<MKUser>> verifyCallback = new ApiCallback<ResultData<MKUser>>() {
                @Override
                public void onSuccess(ResultData<MKUser> result, String body, int code) {
                    LoadingDialog.dismissLoading();
                    if (result.getCode() == 0) {
                        Logger.logVerbose(TAG, "login_success_code:登录-短信验证登录成功");

                        MKUser mkUser = result.getData();

                        if (mkUser != null) {
                            UserSession.saveUser(mkUser);
                            // The first bind with id_source 0 supplies the number stored as last
                            // login phone, which EnterPhoneFragment uses to prefill its field; if
                            // no bind matches, null is saved.
                            List<MKUser.BindsBean> binds = mkUser.getBinds();
                            String loginPhone = null;
                            for (MKUser.BindsBean bind : binds) {
                                if (bind.getId_source() == 0) {
                                    loginPhone = bind.getId();
                                    break;
                                }
                            }
                            UserSession.saveLastLoginPhone(loginPhone);

                            // The login flag is set before message 101 because
                            // LoginPhoneActivity.routeToHome checks UserSession.isMkLoggedIn() to
                            // choose between opening HomeActivity and just closing.
                            UserSession.setMkLogin(true);
                            // loginSuccess
                            Message message = createMessage(101);
                            dispatchMessage(message);
                            EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<>(0, null));
                        }

                    } else {
                        ToastUtil.showCached(result.getMessage());
                    }

                }

                @Override
                public void onError(int errorCode, String errorCodeStr) {
                    LoadingDialog.dismissLoading();
                    // Empty error text gives no toast; the dialog is closed either way.
                    if (!TextUtils.isEmpty(errorCodeStr)) {
                        ToastUtil.showCached(errorCodeStr);
                    }
                }
            }
    ;

    /**
     * Same flow as EnterPhoneFragment.requestCaptcha, but its listener reuses the stored
     * verificationInfo instead of building a new one.
     */
    private void requestCaptcha() {

        try {
            if (AppUtils.isNetworkAvailable()) {
                CaptchaDialog captchaDialog = new CaptchaDialog(getContext());
                captchaDialog.setCallback(new CaptchaDialogListener());
                captchaDialog.show();
            } else {
                ToastUtil.showCached(getString(R.string.network_unavailable_try_again));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showCached(getString(R.string.verification_code_error));
        }
    }

    /**
     * Called by LoginPhoneActivity for message 100 and by CaptchaDialogListener on resend, so
     * currentPhoneText must already be bound. A number "12345678901" is shown as "123 4567 8901"
     * in the verification_sent_to text.
     */
    public void showVerification(VerificationInfo info) {
        if (info == null) {
            return;
        }
        verificationInfo = info;
        String infoTitle = formatPhone(info.getPhoneNum());
        currentPhoneText.setText(String.format(getString(R.string.verification_sent_to), infoTitle));
        sendCode(info.getCountryCode(), info.getPhoneNum(), info.getTicket());
    }


    /**
     * The loading dialog is shown before the network check, so each of the three outcomes
     * (success, error, no network) dismisses it.
     */
    private void sendCode(String nationCode, final String phone, String ticket) {
        LoadingDialog.showLoading(getContext());
        if (AppUtils.isNetworkAvailable()) {
            new HttpRequest.Builder()
                    .setUrl(ApiUrls.captcha)
                    .addParam("nationCode", nationCode)
                    .addParam("phonenum", phone)
                    .addParam("ticket", ticket)
                    .setParseRaw(false)
                    .build()
                    .getJson(
                            new ApiCallback<ResultData<Captcha>>() {
                                @Override
                                public void onSuccess(ResultData result, String body, int code) {
                                    LoadingDialog.dismissLoading();
                                    if (result.getCode() == 0) {
                                        if (resendRequested) {
                                            ToastUtil.showCached(getString(R.string.resend_verify_code_tips));
                                        }
                                        // On success, the countdown starts, then focus moves to
                                        // the code field, then the debug captcha fill is
                                        // requested, so its reply comes after the field is
                                        // cleared.
                                        startCountdown();
                                        scheduleFocusReset();
                                        CaptchaHelper.requestDebugCaptcha(phone, captchaCallback);
                                    } else {
                                        ToastUtil.showCached(result.getMessage());
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorCodeStr) {
                                    LoadingDialog.dismissLoading();
                                    ToastUtil.showCached(errorCodeStr);
                                }
                            }
                    );
        } else {
            LoadingDialog.dismissLoading();
            ToastUtil.showCached(getString(R.string.network_unavailable_try_again));
        }
    }

    /**
     * Filling the field fires the watcher and enables the next control; the user still submits by
     * touching the code area. The keyboard is hidden once the code is in. The error case is
     * ignored, which leaves the code to be typed by hand.
     */
    private final CaptchaHelper.CaptchaCallback<String> captchaCallback = new CaptchaHelper.CaptchaCallback<String>() {
        @Override
        public void onSuccess(String code) {
            codeEdit.setText(code);
            codeEdit.setSelection(codeEdit.getText().length());
            if (getContext() == null) {
                return;
            }
            AppUtils.hideSoftInput(getContext(), codeEdit);
        }

        @Override
        public void onError(int code, String message) {

        }
    };

    private void scheduleFocusReset() {
        // Nothing is queued if the view was never bound. Posting to codeEdit queues focusCodeInput
        // on the view's UI queue instead of running it inside the network callback.
        if (codeEdit == null) {
            return;
        }
        try {
            codeEdit.post(this::focusCodeInput);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void focusCodeInput() {
        // Clearing the text fires the watcher, so the next control is disabled until a new code is
        // typed or filled in. The focusable flags and both focus requests make the field take
        // focus in touch mode before the keyboard is shown.
        codeEdit.setText("");
        codeEdit.setFocusable(true);
        codeEdit.setFocusableInTouchMode(true);
        codeEdit.requestFocus();
        codeEdit.requestFocusFromTouch();
        codeEdit.findFocus();
        AppUtils.showSoftInput(getContext(), codeEdit);
    }

    private void startCountdown() {
        // Removing the previous task first keeps a single chain of ticks; two chains would each
        // lower countdownSeconds, and the count would drop by two each second.
        if (resendText != null && resendCountdownTask != null) {
            resendText.removeCallbacks(resendCountdownTask);
        }
        resendCountdownTask = new Runnable() {
            @Override
            public void run() {
                // A tick after the fragment is detached stops the chain without touching
                // countdownSeconds.
                if (!isAdded()) {
                    resendText.removeCallbacks(this);
                    return;
                }
                // Traced from 60: the first tick after one second shows 59 and the 59th shows 1.
                // The 60th finds 1, resets to 60 and shows the idle label, so a resend is allowed
                // 60 seconds after the send.
                if (countdownSeconds > 1) {
                    countdownSeconds--;
                    resendText.setVisibility(View.VISIBLE);
                    resendText.setText(String.format(getString(R.string.resend), countdownSeconds));
                    resendText.postDelayed(this, 1000);
                } else {
                    countdownSeconds = 60;
                    resendText.setVisibility(View.VISIBLE);
                    resendText.setText("重发");
                }
            }
        };
        resendText.postDelayed(resendCountdownTask, 1000);
    }

    /**
     * LoginPhoneActivity calls this when going back to the phone page. startCountdown does not
     * reset the count itself, so putting it back to 60 here makes the next send start a full
     * countdown.
     */
    public void resetResendCountdown() {
        if (resendText != null) {
            resendText.setVisibility(View.INVISIBLE);
            resendText.removeCallbacks(resendCountdownTask);
            countdownSeconds = 60;
        }
    }

    private final class CaptchaDialogListener implements ResultCallback {

        @Override
        public void onResult(int code, String info) {

            // Code -1 is the pass result. The same VerificationInfo keeps its phone number and
            // country code and only gets the new ticket before showVerification sends again.
            if (-1 == code && null != verificationInfo) {
                verificationInfo.setTicket(info);

                showVerification(verificationInfo);
            } else {
                ToastUtil.showCached(getString(R.string.verification_code_failed));
            }
        }
    }
}

/*
 * First page of phone login, where the user types a number that is shown in groups of three, four
 * and four digits. The next control turns on only when the text has exactly that 13-character
 * shape. A touch on the next area opens a captcha dialog. When the dialog reports code -1, the
 * number without spaces and the returned ticket go in a VerificationInfo inside message 100, which
 * LoginPhoneActivity turns into the switch to the code page. On view creation the field is filled
 * with the last login phone saved in UserSession.
 */
package tv.telnevia.lark.login;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.BaseFragment;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.login.callback.ResultCallback;
import tv.telnevia.lark.login.model.VerificationInfo;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.util.ConstellationHelper;
import tv.telnevia.lark.view.SeparatorPhoneEditView;
import tv.telnevia.lark.view.clickanimview.BamRelativeLayout;

public class EnterPhoneFragment extends BaseFragment {
    private static final String TAG = EnterPhoneFragment.class.getSimpleName();

    /**
     * 13 is eleven digits plus the two separator spaces that formatPhone inserts, as in "123 4567
     * 8901".
     */
    private final int maxPhoneLength = 13;
    private final char separatorChar = ' ';

    private View rootView;
    private SeparatorPhoneEditView phoneEdit;
    private BamRelativeLayout phoneLayout;
    private ImageButton nextButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so only the first call inflates; the lookups below still
        // run each time and bind the same children again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_enter_phone, null);
        }
        phoneEdit = (SeparatorPhoneEditView) rootView.findViewById(R.id.enter_phone_edt);
        phoneLayout = (BamRelativeLayout) rootView.findViewById(R.id.enter_phone_ly);
        nextButton = (ImageButton) rootView.findViewById(R.id.enter_phone_ib);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nextButton.setEnabled(false);

        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // The length includes separators, so "123 4567 890" (12 characters) keeps
                        // the button disabled; only a full 13-character value enables it.
                        if (!TextUtils.isEmpty(editable) && editable.length() == maxPhoneLength) {
                            nextButton.setEnabled(true);
                        } else {
                            nextButton.setEnabled(false);
                        }
                    }
                }
        );

        // Setting the formatted text fires the watcher above, so a saved full-length number
        // already has the next button enabled, and the caret is moved to its end.
        String lastLoginPhone = UserSession.getLastLoginPhone();
        if (!TextUtils.isEmpty(lastLoginPhone)) {
            String newPhone = formatPhone(lastLoginPhone);
            phoneEdit.setText(newPhone);
            phoneEdit.setSelection(phoneEdit.getText().length());
        }

        phoneLayout.setOnTouchListener(view1 -> onLayoutTouch(view1));
        rootView.setOnClickListener(EnterPhoneFragment.this::onRootClicked);
    }

    /**
     * The watcher's enabled state serves as the length check here, and a true result from
     * ConstellationHelper.isFastClick() drops the touch, so a partial number or a quick repeat
     * does nothing.
     */
    private void onLayoutTouch(View view) {
        if (!nextButton.isEnabled()) {
            return;
        }
        if (ConstellationHelper.isFastClick()) {
            return;
        }
        requestCaptcha();
    }

    private void onRootClicked(View view) {
        if (getContext() == null) {
            return;
        }
        AppUtils.hideSoftInput(getContext(), phoneEdit);
    }

    // Groups the digits as "xxx xxxx xxxx", capped at maxPhoneLength characters
    private String formatPhone(String phone) {
        // The builder is still empty when compared, so the null branch is taken only for an empty
        // phone. Spaces already in the input are dropped and added again by position, so "123 4567
        // 8901" comes back unchanged, and "123456789012" becomes "123 4567 89012" before the cut
        // to "123 4567 8901".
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

    /**
     * Positions are builder lengths after a digit is appended; at 3 and 8 a space follows, so
     * separators sit at indices 3 and 8.
     */
    private boolean isSeparatorPosition(int position) {
        return (3 == position
                || 8 == position
        );
    }

    @Override
    protected void onLazyLoad() {
    }

    public void requestCaptcha() {
        // As a public method this can run without the length gate in onLayoutTouch, so emptiness
        // is checked here.
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            ToastUtil.showCached(getString(R.string.phone_number_cannot_be_empty));
            return;
        }
        try {
            if (AppUtils.isNetworkAvailable()) {
                CaptchaDialog captchaDialog = new CaptchaDialog(getContext());
                captchaDialog.setCallback(
                        new CaptchaListener()
                );
                captchaDialog.show();
            } else {
                ToastUtil.showCached(getString(R.string.network_unavailable_try_again));
            }
        } catch (Exception e) {
            // Any exception while building or showing the dialog is logged and reported as a
            // verification code error instead of being thrown on.
            e.printStackTrace();
            ToastUtil.showCached(getString(R.string.verification_code_error));
        }
    }


    private final class CaptchaListener implements ResultCallback {

        @Override
        public void onResult(int code, String info) {
            // A missing or empty field ends the flow silently, so nothing is dispatched without a
            // number.
            if (null == phoneEdit
                    || null == phoneEdit.getText()
                    || TextUtils.isEmpty(phoneEdit.getText())) {
                return;
            }
            //发送短信
            if (-1 == code) {
                // Code -1 is the only result treated as a pass. info becomes the ticket that
                // EnterVerificationFragment later sends with the code request, and spaces are
                // stripped so the number goes on without separators.
                VerificationInfo verificationInfo = new VerificationInfo();
                String phoneNumber = phoneEdit.getText().toString().replace(" ", "").trim();
                verificationInfo.setPhoneNum(phoneNumber);
                verificationInfo.setTicket(info);
                Message message = createMessage(100, verificationInfo);
                dispatchMessage(message);
            } else {
                ToastUtil.showCached(getString(R.string.verification_code_failed));
            }
        }
    }
}

package tv.telnevia.lark.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A phone-number field that groups the digits as the user types: "138 1234 5678", at most 11
 * digits. getText() keeps the separators; callers strip them.
 */
public class SeparatorPhoneEditView extends EditText {
    private static final int MAX_DIGITS = 11;
    private static final char SEPARATOR = ' ';

    public SeparatorPhoneEditView(Context context) {
        this(context, null);
    }

    public SeparatorPhoneEditView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SeparatorPhoneEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String formatted = format(s);
                // Replacing the text calls this watcher again, which then finds nothing to change.
                // The filters are lifted meanwhile: a number input type's filter drops separators.
                if (!formatted.contentEquals(s)) {
                    InputFilter[] filters = s.getFilters();
                    s.setFilters(new InputFilter[0]);
                    s.replace(0, s.length(), formatted);
                    s.setFilters(filters);
                }
            }
        });
    }

    // Keeps the digits only, with a separator before the 4th and the 8th digit
    private static String format(CharSequence text) {
        StringBuilder sb = new StringBuilder();
        int digits = 0;
        for (int i = 0; i < text.length() && digits < MAX_DIGITS; i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                continue;
            }
            if (digits == 3 || digits == 7) {
                sb.append(SEPARATOR);
            }
            sb.append(c);
            digits++;
        }
        return sb.toString();
    }
}

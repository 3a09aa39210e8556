/*
 * Tip bar that shows either a seat number beside a countdown sentence with the number coloured, or
 * a plain tip with the seat number hidden.
 */
package tv.telnevia.lark.game.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.telnevia.lark.R;

public class GameSegueTipsView extends LinearLayout {
    private TextView seatNumText;
    private TextView contentText;

    public GameSegueTipsView(Context context) {
        this(context, null);
    }

    public GameSegueTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameSegueTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * LinearLayout has this four-argument constructor only from API 21.
     */
    public GameSegueTipsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * The span covers only the countdown digits. The prefix is 8 characters, so countdownSeq 5 is
     * coloured over [8, 9) and 10 over [8, 10). The trailing text is appended after pos is taken,
     * so it stays uncoloured.
     */
    public void showCountdownTips(int seatNum, int countdownSeq) {
        seatNumText.setVisibility(VISIBLE);
        seatNumText.setText(seatNum + "");
        String text = " 接歌 倒计时 ";
        int len = text.length();
        text += countdownSeq;
        int pos = text.length();
        text += " 秒";
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF3D8B"));
        spannableString.setSpan(colorSpan, len, pos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        contentText.setText(spannableString);
    }

    public void setNormalTips(String tips) {
        // GONE frees the seat number's space as well as hiding it.
        seatNumText.setVisibility(GONE);
        contentText.setText(tips);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_countdown_tips, this);
        seatNumText = (TextView) view.findViewById(R.id.txt_seat_num);
        contentText = (TextView) view.findViewById(R.id.txt_content);
    }
}

/*
 * Card that inflates a lyric layout into itself and keeps its two sentence text views; nothing in
 * this class sets their text.
 */
package tv.telnevia.lark.game.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.telnevia.lark.R;

public class GameLyricCardView extends LinearLayout {
    private TextView previousText;
    private TextView latterText;

    public GameLyricCardView(Context context) {
        this(context, null);
    }

    public GameLyricCardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameLyricCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout directly to the card.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_lyric_card, this);
        previousText = (TextView) view.findViewById(R.id.lyric_card_sentence_previous_txt);
        latterText = (TextView) view.findViewById(R.id.lyric_card_sentence_latter_txt);
    }
}

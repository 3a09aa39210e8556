/*
 * Card showing one game question. bindQuestion fills the lyric, song title, singer avatar,
 * nickname and question counter from a QuestionBean, and fadeIn and fadeOut show and hide the card
 * with alpha animations. A tap on the avatar posts an EventBus message with the singer's uid, so
 * subscribers react without a reference to this view.
 */
package tv.telnevia.lark.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.common.sound.Logger;
import tv.telnevia.lark.common.sound.image.ImageLoader2;
import tv.telnevia.lark.game.model.MusicCardBean;
import tv.telnevia.lark.game.model.QuestionBean;

public class GameQuestionCardView extends LinearLayout {
    private TextView lyricText;
    private TextView nameText;
    private ImageView avatarImage;
    private TextView singerNickText;
    private TextView numText;

    public GameQuestionCardView(Context context) {
        this(context, null);
    }

    public GameQuestionCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameQuestionCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_question_card, this);
        lyricText = (TextView) view.findViewById(R.id.question_card_lyric_txt);
        nameText = (TextView) view.findViewById(R.id.question_card_name_txt);
        avatarImage = (ImageView) view.findViewById(R.id.question_card_avatar_img);
        singerNickText = (TextView) view.findViewById(R.id.question_card_singer_nick_txt);
        numText = (TextView) view.findViewById(R.id.question_card_num_txt);
    }

    /**
     * Any running animation is cleared first, so a fade-in started during a fade-out replaces it.
     * Visibility is set last, so the card ends up visible.
     */
    public void fadeIn() {
        Logger.logVerbose("GameQuestionCardView", "startWithAnimation");
        clearAnimation();
        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        aa.setDuration(1000);
        startAnimation(aa);
        this.setVisibility(View.VISIBLE);
    }

    public void fadeOut() {
        Logger.logVerbose("GameQuestionCardView", "exitWithAnimation");
        // Does nothing unless the card is visible, so a second call does not restart the fade.
        if (this.getVisibility() == View.VISIBLE) {
            clearAnimation();
            AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
            aa.setDuration(500);
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // fillAfter keeps the card at alpha 0 after the 500 ms fade, and the end callback then
            // takes it out of layout with GONE.
            aa.setFillAfter(true);
            startAnimation(aa);
        }
    }

    /**
     * count is the total of questions and num the current one, shown as num/count, e.g. 3/10. A
     * null card or null singer info leaves those views showing their previous content.
     */
    public void bindQuestion(int count, int num, QuestionBean questionBean, boolean displayOtherLyric) {
        final MusicCardBean musicCard = questionBean.getCard();
        final QuestionBean.LsInfoBean lsInfo = questionBean.getLsInfo();
        if (musicCard != null) {
            // displayOtherLyric picks the next lyric instead of the last one. Commas become line
            // breaks, so "a,b" shows as two lines.
            String lyric = displayOtherLyric ? musicCard.getNext_lrc() : musicCard.getLast_lrc();
            lyric = lyric.replaceAll(",", "\n");
            lyricText.setText(lyric);
            nameText.setText("《" + musicCard.getName() + "》" + musicCard.getSinger());
        }
        if (lsInfo != null) {
            ImageLoader2.load(getContext(), lsInfo.getPhoto_url(), R.color.place_holder, R.color.place_holder, avatarImage);
            singerNickText.setText(lsInfo.getNick());
            avatarImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts to the default EventBus with key 188 and the singer's uid.
                    EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<>(188, lsInfo.getUid()));
                }
            });
        }
        numText.setText(num + "/" + count);
    }
}

/*
 * Shows one player's card: bindUserInfo fills the avatar, nick, seat number and life count, with a
 * heart or broken-heart icon chosen by HP. transitionIn reveals the card, slides the user-info
 * panel in from the left and runs a three-step slide on the banner image. transitionOut hides the
 * card at once. It inflates the same layout as TransCardOthersChance but replaces the banner and
 * panel backgrounds with two game-out drawables in its constructor. bindUserInfo and transitionIn
 * are independent, and a null user leaves whatever was bound before on screen.
 */
package tv.telnevia.lark.game.view.transition;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.image.ImageLoader2;
import tv.telnevia.lark.game.data.ITransitionView;
import tv.telnevia.lark.game.model.GamingUserInfo;

public class TransCardBeEliminated extends ConstraintLayout implements ITransitionView {

    /**
     * Views looked up once in the constructor from the inflated layout; every later method works
     * through these references.
     */
    private ImageView avatarView;
    private TextView nameView;
    private TextView lifeValueView;
    private TextView seatView;
    private View userInfoView;
    private ImageView lifeIcon;

    /**
     * Banner and panel background images, set in the constructor to the two game-out drawables.
     */
    private ImageView chanceWordsView;
    private ImageView userInfoBg;

    public TransCardBeEliminated(Context context) {
        this(context, null);
    }

    public TransCardBeEliminated(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors delegate here with null attributes and style 0, so inflation
     * and lookups run exactly once per instance.
     */
    public TransCardBeEliminated(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with this as root attaches the layout's views as children of this
        // ConstraintLayout and returns this layout, so the findViewById calls search the card
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_others_chance_view, this);
        avatarView = view.findViewById(R.id.img_trans_view_user_avatar);
        nameView = view.findViewById(R.id.txt_trans_view_user_name);
        lifeValueView = view.findViewById(R.id.txt_trans_view_life_value);
        seatView = view.findViewById(R.id.txt_trans_view_user_seat);
        userInfoView = view.findViewById(R.id.view_user_info);

        lifeIcon = view.findViewById(R.id.img_user_life_value);

        chanceWordsView = view.findViewById(R.id.img_chance_words);
        userInfoBg = view.findViewById(R.id.img_user_info_bg);

        chanceWordsView.setImageResource(R.drawable.bg_game_out_part2);
        userInfoBg.setImageResource(R.drawable.bg_game_out_part1);

    }

    /**
     * Fills the card from userInfo; a null argument changes nothing, so the previous player's data
     * stays visible.
     */
    public void bindUserInfo(GamingUserInfo userInfo) {
        if (userInfo != null) {
            ImageLoader2.load(getContext(), userInfo.getPhotoUrl(), R.color.place_holder, R.color.place_holder, avatarView);
            nameView.setText(userInfo.getNick());
            int hpValue = userInfo.getHp();
            // Concatenating with an empty string passes a String, because TextView.setText(int)
            // would treat a bare int as a string resource id.
            lifeValueView.setText("" + userInfo.getHp());
            seatView.setText("" + userInfo.getSeatNum());
            // Any HP of 0 or below gives the broken heart: hp 2 shows ic_heart, hp 0 shows
            // ic_game_heart_broken.
            if (hpValue > 0) {
                lifeIcon.setImageResource(R.drawable.ic_heart);
            } else {
                lifeIcon.setImageResource(R.drawable.ic_game_heart_broken);
            }
        }
    }

    /**
     * Makes the card and both animated parts visible, because a GONE view does not draw its
     * animation, then starts one animation on the panel and a set on the banner.
     */
    @Override
    public void transitionIn() {
        setVisibility(VISIBLE);

        userInfoView.setVisibility(VISIBLE);
        chanceWordsView.setVisibility(VISIBLE);

        AnimationSet animationSet = new AnimationSet(true);

        // Starts half the panel's own width to the left and settles at its laid-out position over
        // 200 ms, slowing toward the end.
        TranslateAnimation transAni = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -0.5f,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        transAni.setDuration(200);
        transAni.setInterpolator(new DecelerateInterpolator());
        transAni.setStartOffset(0);
        userInfoView.startAnimation(transAni);

        // The banner's three pieces are timed back to back by start offset: 0–250 ms from one full
        // width left to 0.1 width right, 250–300 ms from 0.1 right to 0.1 left, and 300–350 ms
        // from 0.1 left back to 0.
        TranslateAnimation transAni2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1,
                TranslateAnimation.RELATIVE_TO_SELF, 0.1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        transAni2.setDuration(250);
        transAni2.setInterpolator(new DecelerateInterpolator());
        transAni2.setStartOffset(0);

        TranslateAnimation transAni3 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.1f,
                TranslateAnimation.RELATIVE_TO_SELF, -0.1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        transAni3.setStartOffset(250);
        transAni3.setInterpolator(new DecelerateInterpolator());
        transAni3.setDuration(50);

        TranslateAnimation transAni4 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -0.1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        transAni4.setStartOffset(300);
        transAni4.setInterpolator(new DecelerateInterpolator());
        transAni4.setDuration(50);


        // Only the banner pieces go into the set; the panel's slide was already started on its own
        // view.
        animationSet.addAnimation(transAni2);
        animationSet.addAnimation(transAni3);
        animationSet.addAnimation(transAni4);

        chanceWordsView.startAnimation(animationSet);
    }

    /**
     * Hides immediately with no exit animation, unlike the image cards, which fade or slide out
     * before becoming GONE.
     */
    @Override
    public void transitionOut() {
        setVisibility(GONE);
    }
}

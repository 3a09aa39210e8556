/*
 * Shows a player card built from layout_others_chance_view. bindUserInfo fills the avatar, nick
 * and seat number, and shows the life count and heart icon only when its seatNum argument is 0.
 * transitionIn reveals the card, slides the user-info panel in from the left and runs a three-step
 * slide on the banner. transitionOut hides the card at once. Unlike TransCardBeEliminated, it
 * keeps the layout's own banner and panel images.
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

/**
 * 描述:创建TransCardOthersChance：动画
 */
public class TransCardOthersChance extends ConstraintLayout implements ITransitionView {

    /**
     * Child views found once in the constructor; bindUserInfo and transitionIn read only these
     * references.
     */
    private ImageView avatarView;
    private TextView nameView;
    private TextView lifeValueView;
    private TextView seatView;
    private View userInfoView;
    private ImageView lifeIcon;
    private View chanceWordsView;

    public TransCardOthersChance(Context context) {
        this(context, null);
    }

    public TransCardOthersChance(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here with null attributes and style 0, so the layout is
     * inflated once per instance.
     */
    public TransCardOthersChance(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With this as root, the inflated views become children of this layout and the returned
        // view is this layout itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_others_chance_view, this);
        avatarView = view.findViewById(R.id.img_trans_view_user_avatar);
        nameView = view.findViewById(R.id.txt_trans_view_user_name);
        lifeValueView = view.findViewById(R.id.txt_trans_view_life_value);
        seatView = view.findViewById(R.id.txt_trans_view_user_seat);
        userInfoView = view.findViewById(R.id.view_user_info);

        lifeIcon = view.findViewById(R.id.img_user_life_value);
        chanceWordsView = view.findViewById(R.id.img_chance_words);
    }

    /**
     * seatNum only decides whether the life views are shown; the seat text comes from
     * userInfo.getSeatNum(). A null userInfo leaves the card as previously bound.
     */
    public void bindUserInfo(int seatNum, GamingUserInfo userInfo) {
        if (userInfo != null) {
            ImageLoader2.load(getContext(), userInfo.getPhotoUrl(), R.color.place_holder, R.color.place_holder, avatarView);
            nameView.setText(userInfo.getNick());
            seatView.setText("" + userInfo.getSeatNum());
            // Both branches set visibility so a card rebound for another player never keeps life
            // views from an earlier binding. For example, seatNum 0 with hp 3 shows "3" and
            // ic_game_heart, hp 0 shows ic_game_heart_broken, and seatNum 2 hides both views.
            if (seatNum == 0) {
                lifeValueView.setVisibility(VISIBLE);
                lifeIcon.setVisibility(VISIBLE);
                int hpValue = userInfo.getHp();
                // The empty-string concatenation passes a String, since setText(int) would look
                // the number up as a resource id.
                lifeValueView.setText("" + userInfo.getHp());
                if (hpValue > 0) {
                    lifeIcon.setImageResource(R.drawable.ic_game_heart);
                } else {
                    lifeIcon.setImageResource(R.drawable.ic_game_heart_broken);
                }
            } else {
                lifeValueView.setVisibility(GONE);
                lifeIcon.setVisibility(GONE);
            }
        }
    }

    /**
     * The card and its animated parts are made visible before animating, because GONE views draw
     * nothing. The panel and the banner then get separate animations.
     */
    @Override
    public void transitionIn() {
        setVisibility(VISIBLE);

        userInfoView.setVisibility(VISIBLE);
        chanceWordsView.setVisibility(VISIBLE);

        AnimationSet animationSet = new AnimationSet(true);

        // Slides the panel from half its own width left to its laid-out position over 200 ms,
        // decelerating.
        TranslateAnimation transAni = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -0.5f,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        transAni.setDuration(200);
        transAni.setInterpolator(new DecelerateInterpolator());
        transAni.setStartOffset(0);
        userInfoView.startAnimation(transAni);

        // The banner pieces run in sequence by start offset: 0–250 ms from a full width left to
        // 0.1 width right, 250–300 ms back to 0.1 left, and 300–350 ms from there to 0.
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


        // The set holds only the banner's three pieces; the panel's translation is already running
        // on its own view.
        animationSet.addAnimation(transAni2);
        animationSet.addAnimation(transAni3);
        animationSet.addAnimation(transAni4);

        chanceWordsView.startAnimation(animationSet);
    }

    /**
     * Hides at once with no exit animation.
     */
    @Override
    public void transitionOut() {
        setVisibility(GONE);
    }
}

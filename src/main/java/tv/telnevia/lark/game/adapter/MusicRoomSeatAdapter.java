/*
 * Binds a music room's seat row from GamingUserInfo items, sizing every seat to share the screen
 * width and, when a seat has focus, enlarging that seat. Seats also show an out marker in room
 * type 0, a crown for the top three of the current RankingInfo, and a raised hand that fades in
 * and out. setSeatFocus and setSeatHandsRaised change one seat's model and rebind only that seat,
 * and tapping any seat posts event 188 with its uid.
 */
package tv.telnevia.lark.game.adapter;

import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.common.sound.DensityUtils;
import tv.telnevia.lark.common.sound.DisplayUtils;
import tv.telnevia.lark.game.model.GamingUserInfo;
import tv.telnevia.lark.game.model.RankingInfo;
import tv.telnevia.lark.game.service.AlphaAnimUtil;
import tv.telnevia.lark.game.view.TikTokAvatar;

public class MusicRoomSeatAdapter extends BaseQuickAdapter {

    /**
     * When null, no seat shows a crown; setRankingInfo also replaces the seat list with the
     * ranking's rank list.
     */
    private RankingInfo rankingInfo;
    /**
     * Only room type 0 shows the out marker for seats whose hp is 0; in every other room type it
     * stays hidden.
     */
    private int roomType;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindSeatItem(helper, (GamingUserInfo) item);
    }

    public MusicRoomSeatAdapter(int roomType, @Nullable List data) {
        super(R.layout.item_music_room_seat, data);
        this.roomType = roomType;
    }

    protected void bindSeatItem(BaseViewHolder helper, GamingUserInfo item) {
        ConstraintLayout avatarLayout = helper.getView(R.id.music_room_seat_avatar_ly);
        TikTokAvatar headImg = helper.getView(R.id.music_room_seat_avatar);
        TextView seatNumTv = helper.getView(R.id.music_room_seat_number_txt);
        ImageView gameOutImg = helper.getView(R.id.music_room_game_out_img);
        ImageView crownImg = helper.getView(R.id.music_room_game_crown_img);
        ImageView handImg = helper.getView(R.id.music_room_game_hand_img);

        seatNumTv.setText(String.valueOf(item.getSeatNum()));
        headImg.setAvatarUrl(item.getPhotoUrl());

        ViewGroup.LayoutParams layoutParams = avatarLayout.getLayoutParams();
        // Six seats share the screen width minus 20dp. On a 1080px screen at density 3, that gives
        // 1080 - 60 = 1020px and 170px per seat.
        int rowWidth = (DisplayUtils.getScreenWidth(avatarLayout.getContext()) - DensityUtils.dp2px(avatarLayout.getContext(), 20));
        int itemWidth = rowWidth / 6;

        // a focused seat is enlarged, so the remaining seats share less width
        for (int i = 0; i < getData().size(); i++) {
            if (((GamingUserInfo) getData().get(i)).isFocus()) {
                itemWidth = (rowWidth - DensityUtils.dp2px(avatarLayout.getContext(), 64)) / 5;
            }
        }

        if (roomType == 0) {
            if (item.getHp() == 0) {
                gameOutImg.setVisibility(View.VISIBLE);
            } else {
                gameOutImg.setVisibility(View.GONE);
            }
        } else {
            gameOutImg.setVisibility(View.GONE);
        }


        layoutParams.width = itemWidth;
        avatarLayout.setLayoutParams(layoutParams);

        // Half the space left beside a 40dp avatar becomes right padding: (170 - 120) / 2 = 25px
        // in the example above.
        int marginW = (itemWidth - DensityUtils.dp2px(headImg.getContext(), 40)) / 2;
        headImg.getAvatarRootLayout().setPadding(0, 0, marginW, 0);


        if (item.isFocus()) {
            crownImg.setVisibility(View.INVISIBLE);
            // Grows the avatar by 20% from its bottom centre over 200 ms, and fillAfter keeps it
            // enlarged after the animation ends.
            ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1);
            animation.setFillAfter(true);
            animation.setDuration(200);
            headImg.startAnimation(animation);
            headImg.startAnimation();
        } else {
            headImg.stopAnimation();
            // The ranking index is 0-based: 0, 1 and 2 take crowns 1 to 3. Without rankingInfo no
            // crown shows.
            if (rankingInfo != null) {
                switch (rankingInfo.getRanking(item)) {
                    case 0: {
                        crownImg.setVisibility(View.VISIBLE);
                        crownImg.setImageResource(R.drawable.ic_oblique_crown_1);
                        break;
                    }
                    case 1: {
                        crownImg.setVisibility(View.VISIBLE);
                        crownImg.setImageResource(R.drawable.ic_oblique_crown_2);
                        break;
                    }
                    case 2: {
                        crownImg.setVisibility(View.VISIBLE);
                        crownImg.setImageResource(R.drawable.ic_oblique_crown_3);
                        break;
                    }
                    default: {
                        crownImg.setVisibility(View.INVISIBLE);
                        break;
                    }
                }
            } else {
                crownImg.setVisibility(View.INVISIBLE);
            }
        }

        // The fade runs only when the hand is raised and still hidden. A rebind while it is
        // showing falls to the else branch, which clears the animation and hides the hand.
        if (item.isHandsRaised() && handImg.getVisibility() == View.GONE) {
            int delay = 200;
            AlphaAnimation showAnim = AlphaAnimUtil.createFadeAnimation(delay, 0, 1, false);
            AlphaAnimation hideAnim = AlphaAnimUtil.createFadeAnimation(delay, 1, 0, false);
            AnimationSet as = new AnimationSet(true);
            as.addAnimation(showAnim);//加入动画对象
            as.addAnimation(hideAnim);//加入动画对象
            // The fade-out starts 2000 ms in, so the hand stays up for about two seconds. When it
            // ends, the listener clears the model flag so later binds leave the hand hidden.
            hideAnim.setStartOffset(2000);
            hideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    item.setHandsRaised(false);
                    handImg.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            handImg.startAnimation(as);
            handImg.setVisibility(View.VISIBLE);
        } else {
            handImg.clearAnimation();
            handImg.setVisibility(View.GONE);
        }

        // A uid that does not parse as an int is caught and printed, and no event is posted.
        if (helper.itemView != null) {
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int uid = Integer.parseInt(item.getUid());
                        EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<>(188, uid));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * A null ranking, or one with no rank list, keeps the current seats, and the null case removes
     * crowns from seats bound afterwards.
     */
    public void setRankingInfo(RankingInfo rankingInfo) {
        this.rankingInfo = rankingInfo;
        if (rankingInfo != null && rankingInfo.getRank() != null) {
            replaceData(rankingInfo.getRank());
        }
    }

    /**
     * num is a 1-based seat number: seat 3 changes index 2. A num larger than the list is ignored,
     * and num must be at least 1, since 0 would read index -1.
     */
    public void setSeatHandsRaised(int num, boolean raised) {
        if (mData != null && mData.size() >= num) {
            ((GamingUserInfo) mData.get(num - 1)).setHandsRaised(raised);
            notifyItemChanged(num - 1);
        }
    }

    /**
     * Follows the same 1-based rule as setSeatHandsRaised. notifyItemChanged rebinds only that seat.
     */
    public void setSeatFocus(int num, boolean focus) {
        if (mData != null && mData.size() >= num) {
            ((GamingUserInfo) mData.get(num - 1)).setFocus(focus);
            notifyItemChanged(num - 1);
        }
    }
}

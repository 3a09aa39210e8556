/*
 * Binds the rows of a follow list. Each FollowBean.User gets an avatar, a nick, a sex and age
 * badge, a constellation badge, a location badge and a follow button styled by its attention
 * status. Taps on the button go to the OnFollowClickListener with the user and the row's position
 * at tap time. The adapter sends no requests itself.
 */
package tv.telnevia.lark.user.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.MessageFormat;
import java.util.List;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.ImageUtils;
import tv.telnevia.lark.common.sound.image.ImageLoader2;
import tv.telnevia.lark.user.model.FollowBean;
import tv.telnevia.lark.user.model.SimpleUser;
import tv.telnevia.lark.view.badgetextview.MaterialBadgeTextView;

public class FollowAdapter extends BaseQuickAdapter<FollowBean.User, BaseViewHolder> {
    /**
     * May be null, in which case button taps are ignored.
     */
    private OnFollowClickListener followListener;

    public FollowAdapter(@Nullable List<FollowBean.User> data, OnFollowClickListener listener) {
        super(R.layout.item_follow, data);
        this.followListener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final FollowBean.User item) {
        ImageView avatarImg = helper.getView(R.id.follow_avatar_img);
        TextView nickTxt = helper.getView(R.id.follow_nick_txt);
        MaterialBadgeTextView sexAgeMtv = helper.getView(R.id.user_sex_age_mbtv);
        MaterialBadgeTextView constellationMtv = helper.getView(R.id.user_constellation_mbtv);
        MaterialBadgeTextView locationMbtv = helper.getView(R.id.user_location_mbtv);
        TextView attentionStatusTxt = helper.getView(R.id.follow_attention_status_txt);

        // Loads the avatar as a circle, using the same placeholder while loading and on failure.
        ImageLoader2.loadCircle(mContext, item.getPhotoUrl(),
                R.drawable.circle_place_holder_white,
                R.drawable.circle_place_holder_white, avatarImg);
        nickTxt.setText(TextUtils.isEmpty(item.getNick()) ? "" : item.getNick());
        // An empty or null age is shown as 0.
        String age = TextUtils.isEmpty(item.getAge()) ? "0" : item.getAge();
        // Sex 1 gets the boy icon and its own background colour. Any other value, including 0,
        // gets the girl icon and a second colour.
        if (item.getSex() == 1) {
            sexAgeMtv.setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_tag_boy), null, null, null);
            sexAgeMtv.setBackgroundColor(mContext.getResources().getColor(R.color.color_1e96ff));
        } else {
            sexAgeMtv.setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_tag_girl), null, null, null);
            sexAgeMtv.setBackgroundColor(mContext.getResources().getColor(R.color.color_fc3686));
        }
        // The leading space in the pattern keeps the text apart from the icon drawn at the start.
        sexAgeMtv.setText(MessageFormat.format(" {0}", age));
        sexAgeMtv.setVisibility(View.VISIBLE);
        String constellation = item.getConstellation();
        // An empty constellation falls back to the capricorn icon with a fixed name.
        if (!TextUtils.isEmpty(constellation)) {
            int constellationImg = getConstellationIcon(constellation);
            constellationMtv.setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getResources().getDrawable(constellationImg), null, null, null);
            constellationMtv.setText(MessageFormat.format(" {0}", constellation));
        } else {
            constellationMtv.setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_constellation_capricorn), null, null, null);
            constellationMtv.setText(MessageFormat.format(" {0}", "摩羯座"));
        }
        String location = item.getLocation();
        // An empty location shows a fixed default text with the same location icon.
        if (!TextUtils.isEmpty(location)) {
            locationMbtv.setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_tag_location), null, null, null);
            locationMbtv.setText(MessageFormat.format(" {0}", location));
            locationMbtv.setVisibility(View.VISIBLE);
        } else {
            locationMbtv.setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_tag_location), null, null, null);
            locationMbtv.setText(MessageFormat.format(" {0}", "中国"));
        }
        switch (item.getAttentionStatus()) {
            case SimpleUser.RELATION_NONE:
            case SimpleUser.RELATION_SHE_FOLLOW_I:
                attentionStatusTxt.setText(mContext.getString(R.string.plus_follow));
                attentionStatusTxt.setBackgroundResource(R.drawable.rect_50_ff3d8b);
                // The background set just above is passed through tintDrawable and set again.
                attentionStatusTxt.setBackground(ImageUtils.tintDrawable(mContext, attentionStatusTxt.getBackground()));
                break;
            case SimpleUser.RELATION_I_FOLLOW_SHE:
                attentionStatusTxt.setText(mContext.getString(R.string.followed));
                attentionStatusTxt.setBackgroundResource(R.drawable.rect_50_abadb3);
                attentionStatusTxt.setBackground(ImageUtils.tintDrawable(mContext, attentionStatusTxt.getBackground()));
                break;
            case SimpleUser.RELATION_BOTH:
                attentionStatusTxt.setText(mContext.getString(R.string.each_other_follow));
                attentionStatusTxt.setBackgroundResource(R.drawable.rect_50_abadb3);
                attentionStatusTxt.setBackground(ImageUtils.tintDrawable(mContext, attentionStatusTxt.getBackground()));
                break;
        }
        // The listener is set on each bind, so a reused button refers to the item bound last.
        attentionStatusTxt.setOnClickListener(view -> onAttentionClick(item, helper, view));
    }

    private void onAttentionClick(FollowBean.User user, BaseViewHolder helper, View view) {
        if (followListener != null) {
            // getLayoutPosition is read at tap time, so it reflects any moves made since binding.
            followListener.onFollowClick(user, helper.getLayoutPosition());
        }
    }

    public interface OnFollowClickListener {
        void onFollowClick(FollowBean.User user, int position);
    }

    /**
     * Compares the name against eleven fixed names, each mapped to its own icon. Any other value,
     * including null because the literal is the receiver, gets the capricorn icon.
     */
    private int getConstellationIcon(String constellation) {
        return "白羊座".equals(constellation) ? R.drawable.ic_constellation_aries :
                "金牛座".equals(constellation) ? R.drawable.ic_constellation_taurus :
                        "双子座".equals(constellation) ? R.drawable.ic_constellation_gemini :
                                "巨蟹座".equals(constellation) ? R.drawable.ic_constellation_cancer :
                                        "狮子座".equals(constellation) ? R.drawable.ic_constellation_leo :
                                                "处女座".equals(constellation) ? R.drawable.ic_constellation_virgo :
                                                        "天秤座".equals(constellation) ? R.drawable.ic_constellation_libra :
                                                                "天蝎座".equals(constellation) ? R.drawable.ic_constellation_scorpio :
                                                                        "射手座".equals(constellation) ? R.drawable.ic_constellation_sagittarius :
                                                                                "水瓶座".equals(constellation) ? R.drawable.ic_constellation_aquarius :
                                                                                        "双鱼座".equals(constellation) ? R.drawable.ic_constellation_pisces :
                                                                                                R.drawable.ic_constellation_capricorn;

    }

}

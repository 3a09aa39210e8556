/*
 * Binds search result rows: an avatar, a nick and a formatted uid, plus a follow button styled by
 * attention status. When a keyword is set, every case-insensitive match of it is coloured. The
 * fragment sets the keyword after each successful search, and rows bound afterwards use it. Button
 * taps go to the OnSearchFollowClickListener, and the button is hidden on the signed-in user's own
 * row.
 */
package tv.telnevia.lark.user.adapter;

import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.telnevia.lark.R;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.common.sound.ImageUtils;
import tv.telnevia.lark.common.sound.image.ImageLoader2;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.user.model.SimpleUser;
import tv.telnevia.lark.user.model.UserSearchBean;

public class SearchAdapter extends BaseQuickAdapter<UserSearchBean.User, BaseViewHolder> {
    private OnSearchFollowClickListener followListener;
    /**
     * Null until setKeyword is called. While it is empty, the nick and uid are shown without
     * highlighting.
     */
    private String keyword;

    public SearchAdapter(@Nullable List<UserSearchBean.User> data, OnSearchFollowClickListener listener) {
        super(R.layout.item_search, data);
        this.followListener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final UserSearchBean.User item) {
        ImageView avatarImg = helper.getView(R.id.search_avatar_img);
        TextView nickTxt = helper.getView(R.id.search_nick_txt);
        TextView uidTxt = helper.getView(R.id.search_uid_txt);
        TextView attentionStatusTxt = helper.getView(R.id.search_attention_status_txt);
        ImageLoader2.loadCircle(mContext, item.getPhotoUrl(),
                R.drawable.circle_place_holder_white,
                R.drawable.circle_place_holder_white, avatarImg);
        if (!TextUtils.isEmpty(keyword)) {
            String nick = item.getNick();
            // The uid is formatted through the profile_uid string, so matches among the shown id
            // digits are highlighted as well.
            String uid = String.format(mContext.getString(R.string.profile_uid), item.getUid());
            if (!TextUtils.isEmpty(nick)) {
                nickTxt.setText(highlight(mContext.getResources().getColor(R.color.color_ff3d8b), nick, keyword));
            } else {
                nickTxt.setText("");
            }
            if (!TextUtils.isEmpty(uid)) {
                uidTxt.setText(highlight(mContext.getResources().getColor(R.color.color_ff3d8b), uid, keyword));
            } else {
                uidTxt.setText(uid);
            }
        } else {
            nickTxt.setText(TextUtils.isEmpty(item.getNick()) ? "" : item.getNick());
            uidTxt.setText(String.format(mContext.getString(R.string.profile_uid), item.getUid()));
        }

        // Loaded on each bind, so a change of signed-in user applies to rows bound afterwards.
        MKUser user = UserSession.loadUser();
        // The follow button is hidden on the row for the signed-in user, who cannot follow
        // themselves, and shown again when a reused row is bound to another user.
        if (user != null && user.getUid() == item.getUid()) {
            attentionStatusTxt.setVisibility(View.GONE);
        } else {
            attentionStatusTxt.setVisibility(View.VISIBLE);
            // Uses the same status mapping as the follow list: none and "she follows me" offer
            // following, and the other two show the current relation.
            switch (item.getAttentionStatus()) {
                case SimpleUser.RELATION_NONE:
                case SimpleUser.RELATION_SHE_FOLLOW_I:
                    attentionStatusTxt.setText(mContext.getString(R.string.plus_follow));
                    attentionStatusTxt.setBackgroundResource(R.drawable.rect_50_ff3d8b);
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
            // Set on each bind, so the tap refers to the item bound last.
            attentionStatusTxt.setOnClickListener(view -> onAttentionClick(item, helper, view));
        }
    }

    private void onAttentionClick(UserSearchBean.User user, BaseViewHolder helper, View view) {
        if (followListener != null) {
            // The position is read at tap time, not at bind time.
            followListener.onFollowClick(user, helper.getLayoutPosition());
        }
    }

    public interface OnSearchFollowClickListener {
        void onFollowClick(UserSearchBean.User user, int position);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    //高亮
    private SpannableString highlight(int color, String text, String target) {
        String s = text.toLowerCase();
        Pattern p = Pattern.compile(Pattern.quote(target.toLowerCase()));
        Matcher m = p.matcher(s);
        SpannableString spannableString = new SpannableString(text);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

}

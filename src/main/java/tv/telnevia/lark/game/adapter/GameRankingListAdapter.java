/*
 * Shows a results ranking, one row per GResultRankingBean, with avatar, rank, nickname, counts,
 * success rate and grade icon. Each row's look depends on its position in the list and on whether
 * it belongs to the user given to setUser, which must be set before any row binds. Rows other than
 * the user's own call the AvatarClickListener with the row's parsed uid when the avatar or name is
 * tapped.
 */
package tv.telnevia.lark.game.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.MessageFormat;
import java.util.List;

import tv.telnevia.lark.R;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.common.sound.image.ImageLoader2;
import tv.telnevia.lark.game.model.GResultRankingBean;
import tv.telnevia.lark.game.service.GameUtil;

public class GameRankingListAdapter extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item in the list must be a GResultRankingBean, or this cast throws
        // ClassCastException.
        bindRankingItem(helper, (GResultRankingBean) item);
    }

    public GameRankingListAdapter(@Nullable List data) {
        super(R.layout.item_result_ranking, data);
    }

    /**
     * Compared against every row in bindRankingItem to find the viewer's own row, so it has to be
     * set before the first bind.
     */
    private MKUser user;

    public void setUser(MKUser user) {
        this.user = user;
    }

    public interface AvatarClickListener {
        void onAvatarClick(int uid);
    }

    protected void bindRankingItem(BaseViewHolder helper, GResultRankingBean item) {
        ImageView headImg = helper.getView(R.id.img_user_head);
        ImageView gradeImg = helper.getView(R.id.img_ranking_grade);
        TextView rankingNumTv = helper.getView(R.id.txt_ranking_num);
        TextView nameTv = helper.getView(R.id.txt_ranking_user_name);
        TextView snatchedNumTv = helper.getView(R.id.txt_ranking_snatched_num);
        TextView successNumTv = helper.getView(R.id.txt_ranking_success_num);
        TextView successRateValTv = helper.getView(R.id.txt_ranking_success_rate_value);
        View divider = helper.getView(R.id.divider);
        Context context = headImg.getContext();

        ImageLoader2.loadCircle(context, item.getPhoto_url(), R.drawable.circle_place_holder_white, R.drawable.circle_place_holder_white, headImg);
        // The position comes from an equality search in the list, not from the holder, so two
        // equal items both get the index of the first.
        int index = mData.indexOf(item);
        //标记当前用户
        boolean isSelf = item.getUid().equals(user.getUid() + "");
        int ranking = item.getRank();
        // The first row never shows a divider, and only the user's own first row gets the rounded
        // top background.
        if (index == 0) {
            divider.setVisibility(View.GONE);
            if (isSelf) {
                helper.itemView.setBackground(context.getResources().getDrawable(R.drawable.shape_rangking_item_round_corner_top));
            } else {
                helper.itemView.setBackground(null);
            }
        } else if (index == mData.size() - 1) {
            // The last row gets a rounded bottom background only when the list has six or more
            // rows (index 5 or higher); in a shorter list it is styled like a middle row.
            if (index > 4) {
                divider.setVisibility(View.GONE);
                if (isSelf) {
                    helper.itemView.setBackground(context.getResources().getDrawable(R.drawable.shape_rangking_item_round_corner_bottom1));
                } else {
                    helper.itemView.setBackground(context.getResources().getDrawable(R.drawable.shape_ranking_item_corner_round_bottom));
                }
            } else {
                divider.setVisibility(View.VISIBLE);
                if (isSelf) {
                    helper.itemView.setBackground(context.getResources().getDrawable(R.drawable.shape_rangking_item));
                } else {
                    helper.itemView.setBackground(null);
                }
            }

        } else {
            divider.setVisibility(View.VISIBLE);
            if (isSelf) {
                helper.itemView.setBackground(context.getResources().getDrawable(R.drawable.shape_rangking_item));
            } else {
                helper.itemView.setBackground(null);
            }
        }

        // Ranks 1 to 3 show a medal icon with empty text. Any other rank is printed as a number,
        // without a medal.
        switch (ranking) {
            case 1:
                rankingNumTv.setText("");
                rankingNumTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ranking_1, 0, 0, 0);
                break;
            case 2:
                rankingNumTv.setText("");
                rankingNumTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ranking_2, 0, 0, 0);
                break;
            case 3:
                rankingNumTv.setText("");
                rankingNumTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ranking_3, 0, 0, 0);
                break;
            default:
                rankingNumTv.setText(String.valueOf(ranking));
                rankingNumTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
        }

        nameTv.setText(item.getNick());
        snatchedNumTv.setText(String.valueOf(item.getRob_times()));
        successNumTv.setText(String.valueOf(item.getScore()));
        // The rate is truncated, not rounded: score 3 of 8 gives 37.5, shown as "37%". With zero
        // rob_times the float division gives NaN for score 0, cast to 0, or Infinity for a
        // positive score, cast to Integer.MAX_VALUE.
        successRateValTv.setText(MessageFormat.format("{0}%", String.valueOf((int) ((float) item.getScore() / item.getRob_times() * 100))));
        // The grade icon is chosen by GameUtil from both the attempt count and the score.
        gradeImg.setImageResource(GameUtil.scoreGradeIcon(item.getRob_times(), item.getScore()));

        // The user's own row gets no avatar or name click listeners, and neither does any row
        // while no listener is set; a reused row drops the listeners of the row it showed before.
        if (!isSelf && avatarClickListener != null) {
            headImg.setOnClickListener(v -> onHeadClick(item, v));
            nameTv.setOnClickListener(v -> onNameClick(item, v));
        } else {
            headImg.setOnClickListener(null);
            nameTv.setOnClickListener(null);
        }
    }

    /**
     * The uid string goes through Integer.valueOf, so a non-numeric uid throws
     * NumberFormatException inside the click.
     */
    private void onHeadClick(GResultRankingBean item, View v) {
        avatarClickListener.onAvatarClick(Integer.valueOf(item.getUid()));
    }

    private void onNameClick(GResultRankingBean item, View v) {
        avatarClickListener.onAvatarClick(Integer.valueOf(item.getUid()));
    }

    /**
     * Checked when a row binds, so setting it only changes the click handlers of rows bound
     * afterwards.
     */
    private AvatarClickListener avatarClickListener;

    public void setAvatarClickListener(AvatarClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }
}

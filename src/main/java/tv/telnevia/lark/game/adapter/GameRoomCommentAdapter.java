/*
 * Binds live room chat lines from CustomRoomChatMsg items in three styles. A type 2 message
 * becomes a follow notice that shows a seat number and a suffix picked by sex. A message whose
 * user id is "system_id" shows the system badge in yellow text. Any other message shows the
 * sender's avatar, and tapping it posts event 188 with the sender's uid on the default EventBus.
 */
package tv.telnevia.lark.game.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.common.sound.image.ImageLoader2;
import tv.telnevia.lark.game.model.CustomRoomChatMsg;

public class GameRoomCommentAdapter extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindCommentItem(helper, (CustomRoomChatMsg) item);
    }


    public GameRoomCommentAdapter(@Nullable List data) {
        // Uses the default chat line layout; the other constructor lets a caller supply a layout
        // that has the same view ids.
        this(R.layout.room_user_comment_item, data);
    }

    public GameRoomCommentAdapter(int layoutResId, @Nullable List data) {
        super(layoutResId, data);
    }

    protected void bindCommentItem(BaseViewHolder helper, CustomRoomChatMsg item) {
        ImageView headImg = helper.getView(R.id.img_user_head);
        ImageView systemImg = helper.getView(R.id.img_system);
        TextView commentTv = helper.getView(R.id.txt_comment);
        View containerView = helper.getView(R.id.view_chat_content);
        TextView seatNumTv = helper.getView(R.id.txt_seat_num);
        TextView commentTipsTv = helper.getView(R.id.txt_comment_extra);
        Context context = headImg.getContext();

        // This branch also overwrites the model's comment text, so the change lasts on the item
        // and the text set at the end shows the replaced wording.
        if (item.getType() == 2) {
            seatNumTv.setText(item.getSeatNum() + "");
            seatNumTv.setVisibility(View.VISIBLE);
            commentTipsTv.setVisibility(View.VISIBLE);
            item.setComment("关注了");
            // Sex 1 and 2 pick their own suffix, and any other value, including unset, falls back
            // to the neutral one.
            switch (item.getSex()) {
                case 1:
                    commentTipsTv.setText("号小哥哥");
                    break;
                case 2:
                    commentTipsTv.setText("号小姐姐");
                    break;
                default:
                    commentTipsTv.setText("号玩家");
                    break;
            }

            containerView.setBackground(context.getResources().getDrawable(R.drawable.shape_comment_item_bg1));
            // A reused holder drops the avatar, badge, colour and tap of the line it showed before.
            systemImg.setVisibility(View.GONE);
            headImg.setImageResource(0);
            headImg.setBackground(null);
            headImg.setOnClickListener(null);
            commentTv.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            seatNumTv.setVisibility(View.GONE);
            commentTipsTv.setVisibility(View.GONE);
            containerView.setBackground(context.getResources().getDrawable(R.drawable.shape_comment_item_bg));
            // The user id must be non-null here, since equals is called on it; the literal
            // "system_id" marks a system message.
            if (item.getUserId().equals("system_id")) {
                systemImg.setVisibility(View.VISIBLE);
                headImg.setImageResource(0);
                headImg.setBackground(mContext.getResources().getDrawable(R.drawable.shape_user_head_bg));
                headImg.setOnClickListener(null);
                commentTv.setTextColor(Color.parseColor("#FFC723"));
            } else {
                systemImg.setVisibility(View.GONE);
                // Zero placeholder and error resources mean the avatar stays empty until the photo
                // loads, and stays empty if the load fails.
                ImageLoader2.load(context, item.getPhotoUrl(), 0, 0, headImg);
                commentTv.setTextColor(Color.parseColor("#FFFFFF"));
                headImg.setBackground(null);
                headImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A user id that does not parse as an int is caught and printed, and no
                        // event is posted.
                        try {
                            int uid = Integer.parseInt(item.getUserId());
                            EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<>(188, uid));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        // Set last so that both branches, including the rewritten follow text, end with the item's
        // current comment shown.
        commentTv.setText(item.getComment());
    }
}

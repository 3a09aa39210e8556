/*
 * Fills a full-screen share card with one player's result from a finished game round so it can be
 * saved as a picture. After the base view's layout is inflated, initView caches every child view;
 * bindGameResult then writes into them the player's avatar and nickname, rank, snatch statistics,
 * grade icon, win count, the shared song's title, singer and lyric, and a room label. Each of
 * those sections is written only when its own data is present, so missing data leaves the layout's
 * defaults in place. updateLayoutParams sizes the card to the device screen.
 */
package tv.telnevia.lark.game.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.telnevia.lark.R;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.common.sound.DisplayUtils;
import tv.telnevia.lark.common.sound.image.ImageLoader2;
import tv.telnevia.lark.game.model.GResultRankingBean;
import tv.telnevia.lark.game.model.GameMsgModel;
import tv.telnevia.lark.game.model.MusicCardBean;
import tv.telnevia.lark.game.model.QuestionBean;
import tv.telnevia.lark.game.model.UserGameRecord;
import tv.telnevia.lark.game.service.GameUtil;
import tv.telnevia.lark.view.BaseShareView;

public class GameShareView extends BaseShareView {

    private ImageView userHeadImg;
    private TextView userNameText;
    private TextView singerNameText;
    private TextView lyricText;
    private ImageView resultGradeImg;
    private TextView consecutiveWinsText;
    private TextView rankingText;
    private TextView successRateText;
    private TextView snatchedNumText;
    private TextView successNumText;
    private TextView roomTypeText;
    private ImageView imageBackground;

    public GameShareView(Context context) {
        super(context);
    }

    public GameShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public int getLayout() {
        return R.layout.layout_game_room_share_view;
    }

    /**
     * Every id looked up here must exist in the layout returned by getLayout, because
     * bindGameResult uses these fields without null checks.
     */
    @Override
    public void initView(View view) {
        imageBackground = (ImageView) view.findViewById(R.id.image_background);
        userHeadImg = (ImageView) view.findViewById(R.id.game_share_img_user_head);
        roomTypeText = (TextView) view.findViewById(R.id.game_share_txt_room_type);
        userNameText = (TextView) view.findViewById(R.id.game_share_user_name);
        singerNameText = (TextView) view.findViewById(R.id.game_share_txt_singer_name);
        lyricText = (TextView) view.findViewById(R.id.game_share_txt_lyric);
        resultGradeImg = (ImageView) view.findViewById(R.id.game_share_img_result_grade);
        rankingText = (TextView) view.findViewById(R.id.txt_ranking);
        consecutiveWinsText = (TextView) view.findViewById(R.id.txt_consecutive_wins);
        snatchedNumText = (TextView) view.findViewById(R.id.txt_snatched_num);
        successNumText = (TextView) view.findViewById(R.id.txt_success_num);
        successRateText = (TextView) view.findViewById(R.id.txt_success_rate_value);
    }

    @Override
    public void updateLayoutParams() {
        // Sizes the card to the full screen width and height, so a saved picture has the device's
        // screen dimensions.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DisplayUtils.getScreenWidth(getContext()),
                DisplayUtils.getScreenHeight(getContext()));
        setLayoutParams(layoutParams);
    }

    @Override
    public String saveAsPicture() {
        return super.saveAsPicture();
    }

    /**
     * Does nothing without a user, or when the message or its result info is null. The rank and
     * statistics block also needs both the user's ranking entry and the game record, while the
     * song block needs a question with a card.
     */
    public void bindGameResult(MKUser mkUser, GameMsgModel gameMsg) {
        if (mkUser==null)
            return;
        if (gameMsg != null && gameMsg.getGameResultInfo() != null) {
            // The background is fixed at 375 x 667 dp whatever the screen size, so it keeps one
            // design-size frame.
            imageBackground.setLayoutParams(new ConstraintLayout.LayoutParams(AppUtils.dpToPx(375),AppUtils.dpToPx(667)));
            ImageLoader2.load(getContext(), mkUser.getPhotoUrl(), R.color.place_holder, R.color.place_holder, userHeadImg);
            userNameText.setText(mkUser.getNick());
            // The ranking entry is looked up by the user's uid; if it is not found, all rank and
            // statistics views keep their layout defaults.
            GResultRankingBean userRanking = gameMsg.getGameResultInfo().getMyRecord(mkUser.getUid());
            UserGameRecord userGameRecord = gameMsg.getGameRecord();
            if (userGameRecord != null && userRanking != null) {
                int ranking = userRanking.getRank();
                // Ranks 1 to 3 show a medal drawable with empty text; any other rank shows just
                // the number, for example rank 5 shows "5".
                switch (ranking) {
                    case 1:
                        rankingText.setText("");
                        rankingText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ranking_1, 0, 0, 0);
                        break;
                    case 2:
                        rankingText.setText("");
                        rankingText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ranking_2, 0, 0, 0);
                        break;
                    case 3:
                        rankingText.setText("");
                        rankingText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ranking_3, 0, 0, 0);
                        break;
                    default:
                        rankingText.setText("" + ranking);
                        break;
                }
                // Success rate is successes over snatch attempts as a float, times 100 and
                // truncated: score 3 with 4 attempts gives 0.75 * 100 = 75 and shows "75%". With 0
                // attempts and 0 score, the float division gives NaN, which casts to 0.
                int successRate = (int) (((float) userRanking.getScore() / userRanking.getRob_times()) * 100F);
                successRateText.setText(successRate + "%");
                snatchedNumText.setText("" + userRanking.getRob_times());
                successNumText.setText("" + userRanking.getScore());
                // The grade icon is chosen by GameUtil from the same two numbers, attempts and
                // successes.
                resultGradeImg.setImageResource(GameUtil.scoreGradeIcon(userRanking.getRob_times(), userRanking.getScore()));
                // The stored first-place count does not yet include this round, so a win now adds
                // one: a count of 2 with rank 1 shows "x3".
                int winCount = userGameRecord.getFirstCount();
                if (userRanking!=null&&userRanking.getRank()==1)
                    winCount++;
                consecutiveWinsText.setText(getContext().getResources().getString(R.string.consecutive_wins) + "x" + winCount);
            }
            QuestionBean question = gameMsg.getShareQuestion();
            if (question != null && question.getCard() != null) {
                MusicCardBean musicCardBean = question.getCard();
                // Shows the song name inside 《》 brackets, followed by the singer; the lyric view
                // gets the card's next lyric line.
                singerNameText.setText(" 《" + musicCardBean.getName() + "》 " + musicCardBean.getSinger());
                lyricText.setText(musicCardBean.getNext_lrc());
            }
            // Room type 0 picks the first label and any other value picks the second; the room's
            // tag name is appended after it.
            String roomType=gameMsg.getRoomInfo().getRoomType()==0?"劲歌抢唱 - ":"热歌接唱 - ";
            roomTypeText.setText(roomType + gameMsg.getRoomInfo().getTagName());
        }
    }
}

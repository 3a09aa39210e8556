/*
 * Shows the end-of-round result screen. The fragment inflates its layout and binds views in
 * setView, then loadResult takes the shared GameMsgModel and the stored user, attaches a ranking
 * adapter and calls showResult. showResult fills the ranking list, the user's own rank, counts,
 * success rate and grade, and ends with the consecutive-wins line; the own record it finds is kept
 * in myRecord and read again by showConsecutiveWins. The share button lays a GameShareView over
 * the screen and opens a ShareDialog, whose choice saves that view as a picture and passes its
 * path to a share platform; dismissing the dialog hides the view and its mask again. Play again
 * resets the model and dispatches a replay message, and close finishes the activity.
 */
package tv.telnevia.lark.game;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.List;

import tv.telnevia.lark.App;
import tv.telnevia.lark.R;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.common.sound.AnimationUtils2;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.game.adapter.GameRankingListAdapter;
import tv.telnevia.lark.game.data.IMusicRoom;
import tv.telnevia.lark.game.model.GResultRankingBean;
import tv.telnevia.lark.game.model.GameMsgModel;
import tv.telnevia.lark.game.service.GameUtil;
import tv.telnevia.lark.game.view.GameShareView;
import tv.telnevia.lark.game.view.dialog.ShareDialog;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.share.EventData;
import tv.telnevia.lark.share.ShareUtils;
import tv.telnevia.lark.user.ProfileActivity;

public class GameResultFragment extends SlideFragment implements View.OnClickListener {

    /**
     * Root of the inflated layout, kept so the share view can be added to it as a child at run
     * time.
     */
    private ViewGroup container;
    private TextView playAgainButton;
    private TextView consecutiveWinsText;
    private TextView rankingText;
    private TextView snatchedNumText;
    private TextView successNumText;
    private TextView successRateText;

    private RecyclerView rankingList;
    private ImageView gradeImage;
    private ImageView closeButton;
    private TextView shareButton;
    private View shareMask;

    private GameShareView shareView;

    private GameRankingListAdapter rankingAdapter;
    private GameMsgModel msgModel;
    private MKUser user;
    /**
     * The current user's row in the result, matched by uid in showResult; it is null when there is
     * no match and keeps its earlier value when showResult runs without result info.
     */
    private GResultRankingBean myRecord;

    /**
     * Built on first use and then reused, so its listeners are attached only once.
     */
    private ShareDialog shareDialog;

    /**
     * Slide-up animation, created once in showShare with fill-after so the share view stays at the
     * animation's end state.
     */
    Animation shareAnimation;

    public GameResultFragment() {
        // This is assigned in the constructor so the listener exists before loadResult
        // hands it to the adapter during onViewCreated.
        rankingItemListener = (uid) -> openProfile(uid);
    }

    /**
     * The direction goes into the arguments bundle, which the framework keeps when it recreates
     * the fragment, unlike constructor parameters.
     */
    public static GameResultFragment newInstance(int direction) {
        GameResultFragment fragment = new GameResultFragment();
        fragment.setArguments(new Bundle());
        fragment.getArguments().putInt("direction", direction);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_result, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must run first, because loadResult sets the adapter on rankingList, which
        // setView looks up.
        setView(view);
        // This loads the model and user, builds the adapter, and then calls showResult to
        // fill the views.
        loadResult();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_play_again:
                // The shared model is reset first, and only then is the replay message dispatched.
                msgModel.reset();
                dispatchMessage(createMessage(IMusicRoom.MESSAGE_MUSIC_ROOM_REPLAY));
                break;
            case R.id.btn_share:
                showShare();
                break;
            case R.id.btn_close:
                finishActivity();
                break;
            default:
                break;
        }
    }


    @Override
    protected void lazyLoad() {
        super.lazyLoad();
    }

    private void setView(View view) {
        // The root is cast to ViewGroup because showResult and showShare add the share view to it.
        container = (ViewGroup) view;

        playAgainButton = (TextView) view.findViewById(R.id.btn_play_again);
        shareButton = (TextView) view.findViewById(R.id.btn_share);

        rankingText = (TextView) view.findViewById(R.id.txt_ranking);
        consecutiveWinsText = (TextView) view.findViewById(R.id.txt_consecutive_wins);
        snatchedNumText = (TextView) view.findViewById(R.id.txt_snatched_num);
        successNumText = (TextView) view.findViewById(R.id.txt_success_num);
        successRateText = (TextView) view.findViewById(R.id.txt_success_rate_value);
        gradeImage = (ImageView) view.findViewById(R.id.img_result_grade);
        closeButton = (ImageView) view.findViewById(R.id.btn_close);

        playAgainButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        shareMask = view.findViewById(R.id.mask_share);
        // The mask starts hidden; it is shown together with the share dialog and hidden again in
        // hideShare.
        shareMask.setVisibility(View.GONE);

        rankingList = (RecyclerView) view.findViewById(R.id.game_result_ranking);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rankingList.setLayoutManager(layoutManager);
    }

    public void showResult() {
        // Nothing is filled when there is no result info. showConsecutiveWins still runs at the end.
        if (msgModel.getGameResultInfo() != null) {
            List<GResultRankingBean> rank = msgModel.getGameResultInfo().getRank();
            // rankingAdapter is null only if showResult is called before loadResult has built it.
            if (rankingAdapter != null) {
                rankingAdapter.replaceData(rank);
            }

            // Looks up the current user's own row by uid; every own-rank, count and grade view
            // below is filled only when it is found.
            myRecord = msgModel.getGameResultInfo().getMyRecord(user.getUid());
            if (myRecord != null) {
                int rank_val = myRecord.getRank();
                // Ranks 1 to 3 show a medal drawable at the left with empty text; any other rank
                // is shown as its number, so rank 7 shows "7".
                switch (rank_val) {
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
                        rankingText.setText(rank_val + "");
                        break;
                }
                // Success rate is score divided by rob times as a float, times 100, then
                // truncated: a score of 3 from 4 gives 0.75, shown as "75%", and 2 from 3 gives
                // 66.66..., shown as "66%".
                int successRate = (int) ((myRecord.getScore() / (float) myRecord.getRob_times()) * 100);
                successRateText.setText(successRate + "%");

                snatchedNumText.setText(myRecord.getRob_times() + "");
                successNumText.setText(myRecord.getScore() + "");
                gradeImage.setImageResource(GameUtil.scoreGradeBackground(myRecord.getRob_times(), myRecord.getScore()));

                // After 600 ms the grade image is made visible and scaled from nothing to full
                // size around its center over 500 ms; the anticipate-overshoot interpolator makes
                // it dip back first and overshoot at the end.
                gradeImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScaleAnimation queueAnimation = new ScaleAnimation(
                                0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                        queueAnimation.setInterpolator(new AnticipateOvershootInterpolator());
                        queueAnimation.setDuration(500);
                        gradeImage.setVisibility(View.VISIBLE);
                        gradeImage.startAnimation(queueAnimation);
                    }
                }, 600);

                // The share view is added once, hidden, on top of the layout; showShare later
                // binds and shows it.
                if (shareView == null) {
                    shareView = new GameShareView(getContext());
                    container.addView(shareView);
                    shareView.setVisibility(View.GONE);
                }
            }
        }
        showConsecutiveWins();
    }

    /**
     * Set in the constructor; a tap on a ranking avatar opens that user's profile.
     */
    private GameRankingListAdapter.AvatarClickListener rankingItemListener;

    private void loadResult() {
        // The model comes from a shared instance rather than from the fragment's arguments.
        msgModel = GameMsgModel.getInstance();
        user = UserSession.loadUser();
        List<GResultRankingBean> rank = new ArrayList<>();
        // The adapter starts on an empty list; showResult replaces its data with the ranking from
        // the model.
        rankingAdapter = new GameRankingListAdapter(rank);
        rankingAdapter.setUser(user);
        rankingAdapter.setAvatarClickListener(rankingItemListener);
        rankingList.setAdapter(rankingAdapter);
        showResult();
    }

    private void openProfile(int uid) {
        ProfileActivity.start(getContext(), uid);
    }

    private void showConsecutiveWins() {
        // With no game record in the model the text is left as it was.
        if (msgModel.getGameRecord() != null) {
            // The stored first-place count goes up by one when this round's own rank is 1: a count
            // of 2 with rank 1 shows the consecutive-wins text followed by "x3", while a count of
            // 0 with rank 2 falls back to the plain ranking label.
            int consecutiveWins = msgModel.getGameRecord().getFirstCount();
            if (myRecord != null) {
                if (myRecord.getRank() == 1) {
                    consecutiveWins++;
                }
            }
            if (consecutiveWins > 0) {
                consecutiveWinsText.setText(getContext().getResources().getString(R.string.consecutive_wins) + "x" + consecutiveWins);
            } else {
                consecutiveWinsText.setText(getContext().getResources().getString(R.string.ranking));
            }
        }
    }

    private void showShare() {
        // The share view is created here if showResult did not create it, for example when
        // there is no own record.
        if (shareView == null) {
            shareView = new GameShareView(getContext());
            container.addView(shareView);
        }
        // Any animation left from an earlier showing is cleared before the view is shown and bound
        // again with the current user and model.
        shareView.clearAnimation();
        shareView.setVisibility(View.VISIBLE);
        shareView.bindGameResult(user, msgModel);

        if (shareAnimation == null) {
            shareAnimation = AnimationUtils2.createSlideUpAnimation();
            shareAnimation.setFillAfter(true);
        }
        // The view is shown at 90% scale while it slides up.
        shareView.setScaleX(0.9f);
        shareView.setScaleY(0.9f);
        shareView.startAnimation(shareAnimation);

        // The dialog and mask come up 100 ms after the slide starts, through the app's delayed
        // runner.
        App.runDelayed(new Runnable() {
            @Override
            public void run() {
                showShareDialog();
                shareMask.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * Runs from the dialog's dismiss listener; it does nothing while no share view has been
     * created.
     */
    private void hideShare() {
        if (shareView != null) {
            shareView.clearAnimation();
            shareView.setVisibility(View.GONE);
            shareMask.setVisibility(View.GONE);
        }
    }

    private void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getContext());
            shareDialog.setOnShareClickListener(new ShareDialog.OnShareClickListener() {
                @Override
                public void onShareSelected(int position) {
                    // A choice made after the host activity is gone or finishing is ignored, and
                    // the dialog is left open.
                    if (hostActivity == null || hostActivity.isFinishing()) return;
                    shareToPlatform(position);
                    // Dismissing fires the dismiss listener below, which hides the share view and
                    // mask, so each share ends with the overlay closed.
                    if (shareDialog != null) shareDialog.dismiss();
                }
            });

            shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    hideShare();
                }
            });
        }
        shareDialog.setShowCancel(false);
        shareDialog.show();
    }

    private void shareToPlatform(int selectedPos) {
        if (shareView != null) {
            // The share view is saved as an image before the platform is checked, so every choice
            // writes a picture, including those with no platform; the returned string is used as
            // the image path.
            String title = shareView.saveAsPicture();
            // Position 5 only reports where the picture was saved; getPlatformName gives no
            // platform for it, so nothing is shared.
            if (selectedPos == 5) {
                ToastUtil.showCached("已保存到" + title);
            }

            String platform = getPlatformName(selectedPos);

            if (!TextUtils.isEmpty(platform)) {
                // For positions 1 to 4 (for example, 3 maps to WechatMoments), the shared event
                // carries only the saved image path.
                EventData eventData = new EventData.EventBuilder()
                        .setPlatform(platform)
                        .setTitle("")
                        .setText("")
                        .setImagePath(title)
                        .setUrl("")
                        .build();
                ShareUtils.shareSimple(eventData);
            }
        }
    }

    /**
     * Maps dialog positions 1 to 4 to the QQ, WeChat, WeChat Moments and QZone platform names; any
     * other position, 0 and 5 included, gives an empty string, which shareToPlatform treats as no
     * platform.
     */
    private String getPlatformName(int selectedPos) {
        String platform = "";
        switch (selectedPos) {
            case 1:
                platform = QQ.NAME;
                break;
            case 2:
                platform = Wechat.NAME;
                break;
            case 3:
                platform = WechatMoments.NAME;
                break;
            case 4:
                platform = QZone.NAME;
                break;
            default:
                break;
        }
        return platform;
    }
}

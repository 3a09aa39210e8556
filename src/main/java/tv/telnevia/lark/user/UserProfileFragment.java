/*
 * Shows a user's profile page for the uid passed in the fragment arguments: either the session
 * user's own page or someone else's, which decides which toolbar buttons appear. Loading waits
 * until the header adapter reports its image watcher ready. Then the album, the user info and, for
 * other users only, the follow relation are fetched over HTTP and pushed into the adapter. Album
 * likes are batched per photo: the first tap is sent at once, and later taps on the same photo are
 * counted and sent after 1.5 seconds without taps. Follow and unfollow update the cached relation
 * and fan count locally, then post EventBus messages.
 */
package tv.telnevia.lark.user;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ielse.imagewatcher.ImageWatcherHelper;

import org.greenrobot.eventbus.EventBus;

import tv.telnevia.lark.App;
import tv.telnevia.lark.R;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.api.model.SettingBean;
import tv.telnevia.lark.common.BaseFragment;
import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.common.sound.DialogUtils;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.data.DataManager;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.setting.SettingActivity;
import tv.telnevia.lark.user.model.AttentionStatusBean;
import tv.telnevia.lark.user.model.FollowBean;
import tv.telnevia.lark.user.model.SimpleUser;
import tv.telnevia.lark.user.model.UserAlbumBean;
import tv.telnevia.lark.util.AppLinkOpener;
import tv.telnevia.lark.view.BaseShareDialog;
import tv.telnevia.lark.view.DialogItem;
import tv.telnevia.lark.view.pullzoom.PullZoomRecyclerView;

public class UserProfileFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = UserProfileFragment.class.getSimpleName();

    /**
     * Session user read in onViewCreated; null means nobody is logged in, and the page is then
     * treated as another user's profile.
     */
    private MKUser currentUser;
    private int profileUid;
    /**
     * Stays 1 only when there are no arguments. If arguments exist but lack "profile_from",
     * Bundle.getInt yields 0, so the banner message in onImageWatcherReady is skipped.
     */
    private int fromSource = 1;

    private TextView titleText;
    private ImageView backButton, settingButton, customerServiceButton, moreButton;
    private TextView editInfoButton;
    private PullZoomRecyclerView recyclerView;
    private ProfileHeaderAdapter adapter;

    private ImageWatcherHelper imageWatcher;
    /**
     * Set once loading has begun, so onResume reloads the album only after the first load was
     * triggered.
     */
    private boolean albumLoadStarted;

    /**
     * -1 means no photo has been liked yet. Otherwise it is the album index that clickCount
     * belongs to.
     */
    private int lastClickPosition = -1;
    /**
     * Taps on lastClickPosition not yet sent to the server; clickCountResetRunnable sends them and
     * sets this back to 0.
     */
    private int clickCount;

    private SimpleUser userInfo;
    private UserAlbumBean albumBean;
    /**
     * Stays null until loadAttentionStatus succeeds, which only happens for other users' profiles;
     * until then follow clicks are ignored.
     */
    private AttentionStatusBean attentionStatus;

    /**
     * Holds the most recently shown menu, so reportListener can dismiss it.
     */
    private BaseShareDialog reportDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key gives 0, and a uid of 0 makes onImageWatcherReady load nothing.
            profileUid = bundle.getInt("profile_uid");
            fromSource = bundle.getInt("profile_from");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        titleText = view.findViewById(R.id.profile_title_txt);
        backButton = view.findViewById(R.id.profile_back_img);
        settingButton = view.findViewById(R.id.profile_setting_img);
        customerServiceButton = view.findViewById(R.id.profile_customer_service_img);
        editInfoButton = view.findViewById(R.id.profile_edit_info_txt);
        moreButton = view.findViewById(R.id.profile_more_img);
        recyclerView = view.findViewById(R.id.recycler_view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ProfileHeaderAdapter(getActivity(), recyclerView, profileListener);
        recyclerView.setAdapter(adapter);
        backButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        customerServiceButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        editInfoButton.setOnClickListener(this);
        // Value 2 is the only source that shows the back button, which finishes the host activity.
        if (fromSource == 2) {
            backButton.setVisibility(View.VISIBLE);
        }

        currentUser = UserSession.loadUser();
        // Own profile when the session uid equals the shown uid: settings, customer service and
        // edit are offered. Otherwise the title is hidden and the more menu (report) is shown.
        if (currentUser != null && currentUser.getUid() == profileUid) {
            settingButton.setVisibility(View.VISIBLE);
            customerServiceButton.setVisibility(View.VISIBLE);
            editInfoButton.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callbacks from the header adapter. Loading, like batching, list navigation and follow
     * toggling all enter the fragment through here.
     */
    private ProfileHeaderAdapter.ProfileHeaderListener profileListener = new ProfileHeaderAdapter.ProfileHeaderListener() {
        @Override
        public void onImageWatcherReady(ImageWatcherHelper iw) {
            // Loading only starts once the adapter reports the image watcher ready. A uid of 0
            // loads nothing and leaves albumLoadStarted false.
            if (profileUid == 0) return;

            // banner
            if (fromSource == 1) {
                // Sends message 1003 with the adapter's banner view through BaseFragment's
                // dispatch, only when fromSource is 1.
                dispatchMessage(BaseFragment.createMessage(1003, adapter.getBanner()));
            }

            // album
            albumLoadStarted = true;
            // Kept so getImageWatcher can hand it out; it stays null if the uid is 0.
            imageWatcher = iw;
            loadUserAlbum();

            // user info
            loadUserInfo();

            // 关注状态，非当前用户才去请求
            if (currentUser != null && currentUser.getUid() != profileUid) {
                loadAttentionStatus();
            }
        }

        @Override
        public void onZanClick(View v, int position) {
            // Example: first tap on photo 3 sends (3, 1) at once and clickCount drops to 0. Two
            // quick taps on photo 3 then send (3, 2) 1.5 s after the last. A tap on photo 5 while
            // that is pending sends (3, 2) immediately and starts photo 5 with an immediate (5,
            // 1).
            if (lastClickPosition != position) {
                // 点了另一个item，先上传上一个item还在等的点击，再重置，重新计数
                App.removeCallbacks(clickCountResetRunnable);
                if (clickCount > 0) putAlbumLike(lastClickPosition, clickCount);
                lastClickPosition = position;
                clickCount = 1;
                // Delay 0 still goes through the handler, so the first like is sent on a later
                // pass of the main loop, not inside this call.
                App.postDelayed(clickCountResetRunnable, 0);//第一点击，立即添加点赞
            } else {
                clickCount++;
                // Removing and re-posting restarts the 1.5 s window on every tap, so the count is
                // sent only after tapping stops.
                App.removeCallbacks(clickCountResetRunnable);
                App.postDelayed(clickCountResetRunnable, 1500);//打算在1.5秒后触发监听，上传点击个数
            }
        }

        @Override
        public void onMutualFollowClick() {
            // Listing screens get canFollow false when no one is logged in or the list belongs to
            // the session user. The three handlers differ only in the list kind: 0, 1 or 2.
            boolean canFollow = currentUser != null && currentUser.getUid() != profileUid;
            FollowerActivity.start(getContext(), 0, profileUid, canFollow);
        }

        @Override
        public void onFollowsClick() {
            boolean canFollow = currentUser != null && currentUser.getUid() != profileUid;
            FollowerActivity.start(getContext(), 1, profileUid, canFollow);
        }

        @Override
        public void onFansClick() {
            boolean canFollow = currentUser != null && currentUser.getUid() != profileUid;
            FollowerActivity.start(getContext(), 2, profileUid, canFollow);
        }

        @Override
        public void onAttentionClick() {
            // Ignored until the relation has been loaded.
            if (attentionStatus == null) return;

            // Not following yet (no relation, or only they follow me) follows directly. Already
            // following (one-way or mutual) asks for confirmation before unfollowing. Any other
            // value does nothing.
            switch (attentionStatus.getAttentionStatus()) {
                case SimpleUser.RELATION_NONE:
                case SimpleUser.RELATION_SHE_FOLLOW_I:
                    attentionUser();
                    break;
                case SimpleUser.RELATION_I_FOLLOW_SHE:
                case SimpleUser.RELATION_BOTH:
                    showUnfriendConfirm();
                    break;
            }
        }
    };

    /**
     * Sends the counted taps for lastClickPosition and zeroes the counter, so a later switch to
     * another photo has nothing left over to send.
     */
    private Runnable clickCountResetRunnable = new Runnable() {
        @Override
        public void run() {
            putAlbumLike(lastClickPosition, clickCount);
            clickCount = 0;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // `visible` comes from BaseFragment. Reloading replaces albumBean, so later like positions
        // index the fresh list.
        if (visible && albumLoadStarted) {
            loadUserAlbum();
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Drops a scheduled upload. clickCount keeps its value, so a later tap on a different
        // photo still sends those taps.
        App.removeCallbacks(clickCountResetRunnable);
    }


    /**
     * Returns null until onImageWatcherReady has run with a non-zero uid.
     */
    public ImageWatcherHelper getImageWatcher() {
        return imageWatcher;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_setting_img:
                SettingActivity.start(getContext());
                break;
            case R.id.profile_customer_service_img:
                // This button's action is openAboutUs, which fetches config settings and
                // opens the about-us links.
                openAboutUs();
                break;
            case R.id.profile_edit_info_txt:
                ProfileModifyActivity.start(getContext());
                break;
            case R.id.profile_back_img:
                if (getActivity() != null)
                    getActivity().finish();
                break;
            case R.id.profile_more_img:
                showMoreMenu();
                break;
        }
    }
    /**
     * The config arrives asynchronously through DataManager's callback before any link is opened.
     */
    private void openAboutUs() {
        DataManager.getInstance().getConfigSetting(new DataManager.IGetData<SettingBean>() {
            @Override
            public void get(SettingBean result) {
                openAboutUsLink(result);
            }
        });
    }
    /**
     * 打开关于我们链接
     */
    private void openAboutUsLink(SettingBean result) {
        // Every entry of type 0 is opened in turn, so several such entries open several links. A
        // null list opens nothing.
        if (result.getAboutUs() != null) {
            for (int i = 0; i < result.getAboutUs().size(); i++) {
                if (result.getAboutUs().get(i).getType() == 0) {
                    SettingBean.AboutBean aboutBean = result.getAboutUs().get(i);

                    AppLinkOpener.open(getContext(), aboutBean.getAndroidKey());

                }
            }
        }

    }
    /**
     * Only the right (confirm) button acts; the remark text it passes is unused, and the left
     * button does nothing here.
     */
    private void showUnfriendConfirm() {
        DialogUtils.showFullDialog(getContext(), null, getString(R.string.sure_unfriend), getString(R.string.cancel), true,
                getString(R.string.confirm), true, true, new DialogUtils.DialogCallback() {
                    @Override
                    public void onLeftClick(DialogInterface dialog) {

                    }

                    @Override
                    public void onRightClick(DialogInterface dialog, Editable remark) {
                        unfollowUser();
                    }
                });
    }

    @Override
    public void onEventMainThread(EventBusKeyDefine.EventBusMsgData<Object> eventBusMsgData) {
        super.onEventMainThread(eventBusMsgData);
        // A null message is ignored after the base class has handled it.
        if (eventBusMsgData == null) return;

        // Type 1 is also posted by attentionUser and unfollowUser. Only a fragment showing the
        // session user's own profile reloads its info on it.
        if (eventBusMsgData.getType() == 1) {
            if (currentUser != null && currentUser.getUid() == profileUid) {
                loadUserInfo();
            }
        }

    }

    /**
     * 点赞数据上传，为最近一次点击添加点赞次数
     *
     * @param position 此次点击的相册下标
     * @param clicks   为这个相册添加点赞数
     */
    private void putAlbumLike(int position, int clicks) {
        // The photo at that position is sent by its id. uid is the profile owner, not the viewer.
        HttpRequest request = new HttpRequest.Builder()
                .addParam("id", albumBean.getAlbum().get(position).getId())
                .addParam("uid", profileUid)
                .addParam("times", clicks)
                .setUrl(ApiUrls.likeAlbum)
                .build();
        // Sent as a PUT. Failures, and success with a non-zero code, are only logged, so the user
        // sees nothing and the taps are not retried.
        request.putJson(new ApiCallback<ResultData>() {
            @Override
            public void onSuccess(ResultData result, String raw, int code) {
                if (result.getCode() == 0) {
                    Log.d(TAG, "putAlbumLike_success");
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.d(TAG, "putAlbumLike_fail:" + errMsg);
            }
        });
    }

    private void loadUserAlbum() {
        HttpRequest request = new HttpRequest.Builder()
                .addParam("uid", profileUid)
                .setUrl(ApiUrls.album)
                .build();

        request.getJson(new ApiCallback<ResultData<UserAlbumBean>>() {
            @Override
            public void onSuccess(ResultData<UserAlbumBean> result, String raw, int code) {
                // Only a non-null result with data and code 0 updates the album. A server message
                // goes through onError so it shows as a toast; a null result or empty message is
                // silent.
                if (result != null && result.getData() != null && result.getCode() == 0) {
                    albumBean = result.getData();
                    adapter.setAlbums(albumBean, profileUid);
                } else if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                    onError(-1, result.getMessage());
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtil.showCached(errMsg);
                }
            }
        });
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        HttpRequest request = new HttpRequest.Builder()
                .addParam("uid", profileUid)
                .setUrl(ApiUrls.userSimple)
                .build();

        request.getJson(new ApiCallback<ResultData<SimpleUser>>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(ResultData<SimpleUser> result, String raw, int code) {
                // Fills every header field from one SimpleUser. userInfo is kept so follow actions
                // can adjust its fan count later.
                if (result != null && result.getData() != null && result.getCode() == 0) {
                    userInfo = result.getData();
                    adapter.setAvatar(userInfo.getPhotoUrl());
                    adapter.setNick(userInfo.getNick());
                    adapter.setUid(userInfo.getUid());
                    adapter.setGender(userInfo.getBirthDay(), userInfo.getSex());
                    adapter.setLocation(userInfo.getLocation());
                    adapter.setAttention(userInfo.getAttention());
                    adapter.setGameRecord(userInfo.getGameRecord());
                } else if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                    // Here the server message is toasted directly instead of through onError, with
                    // the same visible result.
                    ToastUtil.showCached(result.getMessage());
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtil.showCached(errMsg);
                }
            }
        });
    }

    /**
     * 加载此人与我之间的关注状态
     */
    private void loadAttentionStatus() {
        // Unlike the GET loads above, this asks by POST, with the shown uid as f_uid; the viewer
        // is not passed as a parameter.
        HttpRequest request = new HttpRequest.Builder()
                .addParam("f_uid", profileUid)//传要查关注状态的f_uid
                .setUrl(ApiUrls.isAttention)
                .build();

        request.postJson(new ApiCallback<ResultData<AttentionStatusBean>>() {
            @Override
            public void onSuccess(ResultData<AttentionStatusBean> result, String raw, int code) {
                if (result != null && result.getData() != null && result.getCode() == 0) {
                    // Cached for onAttentionClick and updated in place by follow and unfollow.
                    attentionStatus = result.getData();
                    adapter.setAttentionStatus(attentionStatus);
                } else if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                    ToastUtil.showCached(result.getMessage());
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtil.showCached(errMsg);
                }
            }
        });

    }

    /**
     * 发起关注
     */
    private void attentionUser() {
        HttpRequest request = new HttpRequest.Builder()
                .addParam("f_uid", profileUid)
                .setUrl(ApiUrls.addFriend)
                .build();

        request.postJson(new ApiCallback<ResultData<FollowBean.User>>() {
            @Override
            public void onSuccess(ResultData<FollowBean.User> result, String raw, int code) {
                // The new relation comes from the server response. The fan count is raised locally
                // by one instead of reloaded, for example 10 becomes 11.
                if (result != null && result.getData() != null && result.getCode() == 0) {
                    // If the info or relation has not loaded yet, the header stays unchanged, but
                    // the events below are still posted.
                    if (adapter != null && userInfo != null && attentionStatus != null) {
                        attentionStatus.setAttentionStatus(result.getData().getAttentionStatus());
                        adapter.setAttentionStatus(attentionStatus);
                        SimpleUser.Attention attention = userInfo.getAttention();
                        attention.setPassiveCount(attention.getPassiveCount() + 1);
                        userInfo.setAttention(attention);
                        adapter.setAttention(userInfo.getAttention());
                    }
                    // Messages 3 and then 1 are posted after every successful follow; type 1 is
                    // the one onEventMainThread reacts to.
                    EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<>(3, null));
                    EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<>(1, null));
                } else if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                    onError(-1, result.getMessage());
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtil.showCached(errMsg);
                }
            }
        });
    }

    /**
     * 解除关注
     */
    private void unfollowUser() {
        HttpRequest request = new HttpRequest.Builder()
                .addParam("f_uid", profileUid)
                .setUrl(ApiUrls.cancelFriend)
                .build();

        request.postJson(new ApiCallback<ResultData<FollowBean.User>>() {
            @Override
            public void onSuccess(ResultData<FollowBean.User> result, String raw, int code) {
                if (result != null && result.getData() != null && result.getCode() == 0) {
                    if (adapter != null && userInfo != null && attentionStatus != null) {
                        // Mirrors attentionUser, but the local fan count is lowered by one, for
                        // example 11 becomes 10.
                        attentionStatus.setAttentionStatus(result.getData().getAttentionStatus());
                        adapter.setAttentionStatus(attentionStatus);
                        SimpleUser.Attention attention = userInfo.getAttention();
                        attention.setPassiveCount(attention.getPassiveCount() - 1);
                        userInfo.setAttention(attention);
                        adapter.setAttention(userInfo.getAttention());
                    }
                    EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<>(3, null));
                    EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<>(1, null));
                } else if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                    onError(-1, result.getMessage());
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtil.showCached(errMsg);
                }
            }
        });

    }

    private void showMoreMenu() {
        // A new dialog is built on each open, with one report item, no title and a cancel option.
        reportDialog = new BaseShareDialog(getContext());
        reportDialog.addItem(new DialogItem(getString(R.string.report)));
        reportDialog.setOnSelectListener(reportListener);
        reportDialog.setShowTitle(false);
        reportDialog.setShowCancel(true);
        reportDialog.show();
    }

    private BaseShareDialog.OnSpeechSelectListener reportListener = new BaseShareDialog.OnSpeechSelectListener() {
        @Override
        public void onItemSelected(DialogItem item) {
            // Matches the item by its title text against the report string. The dialog is
            // dismissed whichever item was chosen.
            if (getString(R.string.report).contentEquals(item.getTitle())) {
                ReportUserActivity.start(getContext(), profileUid);
            }
            reportDialog.dismiss();
        }

        @Override
        public void onCancel() {

        }
    };

}

/*
 * Runs a user search screen. The keyboard's search action submits the typed keyword, search posts
 * it with the current skip offset, and each reply either replaces or extends the SearchAdapter
 * list. skip and keyword are shared by search, loadMore and clearResults, so clearResults must run
 * before a new keyword is searched for the request to start at offset zero. Follow buttons on rows
 * go through followClickListener to follow or unfollow, whose replies write the server's status
 * back into the matching row that rowOf finds. searchFrom, read from the arguments, decides how
 * the cancel button leaves and whether the keyboard opens on every resume.
 */
package tv.telnevia.lark.user;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.xw.repo.XEditText;

import java.util.ArrayList;
import java.util.List;

import tv.telnevia.lark.R;
import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.common.BaseFragment;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.common.sound.DialogUtils;
import tv.telnevia.lark.common.view.LoadMoreFooterView;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.common.view.recycler.RecyclerUtils;
import tv.telnevia.lark.user.adapter.SearchAdapter;
import tv.telnevia.lark.user.model.FollowBean;
import tv.telnevia.lark.user.model.SimpleUser;
import tv.telnevia.lark.user.model.UserSearchBean;
import tv.telnevia.lark.view.EmptyView;

/**
 * 用户搜索
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Shown by the adapter when a search reply says that no such user exists.
     */
    private EmptyView emptyView;
    /**
     * Shown when a request fails while no results are listed.
     */
    private EmptyView errorView;
    private View contentLayout;
    private TextView titleText;
    private XEditText searchEdit;
    private TextView cancelText;
    private RecyclerView recyclerView;
    private SearchAdapter adapter;
    /**
     * The branches below test for 1 and 2. With 2 the title is hidden, cancel finishes the host
     * activity and the keyboard opens on every resume. With 1, cancel dispatches message 1004
     * instead.
     */
    private int searchFrom = 1;

    /**
     * Count of results already listed, sent as the paging offset; 0 means the next reply starts a
     * fresh list. For example, a first page of 20 sets it to 20, the next request asks from 20,
     * and 15 more rows make it 35.
     */
    private int skip;
    /**
     * The last submitted keyword. Paging reuses it, so text that was edited but not submitted does
     * not change the next page.
     */
    private String keyword;

    public SearchFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A bundle without "search_from" keeps the default.
            searchFrom = bundle.getInt("search_from", searchFrom);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        contentLayout = view.findViewById(R.id.search_content_ly);
        titleText = view.findViewById(R.id.search_title_txt);
        searchEdit = view.findViewById(R.id.search_edt);
        cancelText = view.findViewById(R.id.search_cancel_txt);
        recyclerView = view.findViewById(R.id.search_recycler_view);
        // Both state views are built here and get their image and text in onViewCreated.
        emptyView = new EmptyView(getContext());
        errorView = new EmptyView(getContext());
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView.setEmptyImage(R.drawable.ic_empty_search);
        emptyView.setContentText(R.string.user_does_not_exist);
        errorView.setEmptyImage(R.drawable.ic_error_network);
        errorView.setContentText(R.string.network_unavailable_try_again);
        if (searchFrom == 2) {
            titleText.setVisibility(View.GONE);
        }
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setOnXTextChangeListener(textChangeListener);
        cancelText.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The list starts empty and is filled only by search replies.
        adapter = new SearchAdapter(new ArrayList<UserSearchBean.User>(), followClickListener);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(loadMoreListener, recyclerView);
        RecyclerUtils.setup(recyclerView, 0);
        contentLayout.setOnClickListener(this);
        // Returning false lets the list still scroll and take item clicks; the touch only hides
        // the keyboard.
        recyclerView.setOnTouchListener((view1, motionEvent) -> {
            hideKeyboard();
            return false;
        });
    }

    /**
     * Opens the profile of the tapped row's user by uid; a null entry is ignored.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = (adapter, view, position) -> {
        //点击进入用户资料详情
        UserSearchBean.User user = (UserSearchBean.User) adapter.getData().get(position);
        if (user != null) {
            ProfileActivity.start(getContext(), user.getUid());
        }
    };

    /**
     * Users not yet followed, or who only follow the current user, are followed at once. For any
     * other status the user must confirm in a dialog before unfollow runs. The position passed in
     * is not used, since the reply handlers look the row up again by uid.
     */
    private SearchAdapter.OnSearchFollowClickListener followClickListener = (user, position) -> {
        if (user.getAttentionStatus() == SimpleUser.RELATION_NONE || user.getAttentionStatus() == SimpleUser.RELATION_SHE_FOLLOW_I) {
            follow(user.getUid());
        } else {
            DialogUtils.showFullDialog(getContext(), null, getString(R.string.sure_unfriend),
                    getString(R.string.cancel), true, getString(R.string.confirm), true, true, new DialogUtils.DialogCallback() {
                        @Override
                        public void onLeftClick(DialogInterface dlg) {
                        }

                        @Override
                        public void onRightClick(DialogInterface dlg, Editable editText) {
                            unfollow(user.getUid());
                        }
                    });
        }
    };

    private BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = this::loadMore;

    //加载更多
    private void loadMore() {
        // skip above 0 means a first page is listed for the current keyword; otherwise nothing is
        // requested.
        if (!TextUtils.isEmpty(keyword) && skip > 0) {
            search(keyword);
        }
    }

    private XEditText.OnXTextChangeListener textChangeListener = new XEditText.OnXTextChangeListener() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable e) {
            // Emptying the field clears the list. Other edits do nothing until the search key is
            // pressed.
            if (TextUtils.isEmpty(e.toString())) {
                clearResults();
            }
        }
    };

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {//键盘上的搜索按钮的点击事件监听
            hideKeyboard();
            // Clearing first resets skip to 0, so the request asks for the first page and the
            // reply replaces the list rather than appending to it.
            clearResults();
            keyword = searchEdit.getTextEx();
            if (!TextUtils.isEmpty(keyword)) {
                search(keyword);
            }
        }
        // Every editor action is reported as handled, including actions other than search.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_content_ly:
                hideKeyboard();
                break;
            case R.id.search_cancel_txt:
                // The field is emptied in both modes, and then searchFrom decides how the screen
                // is left.
                searchEdit.setTextEx("");
                switch (searchFrom) {
                    case 1:
                        dispatchMessage(createMessage(1004));
                        break;
                    case 2:
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                        break;
                }
                break;
        }
    }

    //清空搜索数据
    private void clearResults() {
        // The adapter is null until onViewCreated creates it, and the edit field's listeners are
        // attached before that.
        if (adapter != null) {
            skip = 0;
            adapter.setNewData(null);
            // Hides any empty or error view left from the previous search, so it does not show
            // while the new one runs.
            if (adapter.getEmptyView() != null) {
                adapter.getEmptyView().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // visible comes from BaseFragment. With searchFrom 2 the keyboard opens regardless of it.
        if (visible || searchFrom == 2) {
            postShowKeyboard();//延时显示键盘
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same condition as onResume, so the keyboard opened there is closed here.
        if (visible || searchFrom == 2) {
            hideKeyboard();
        }
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Opens the keyboard when the base class runs its lazy load hook.
        postShowKeyboard();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        hideKeyboard();
    }

    private void postShowKeyboard() {
        // Returns early before the view exists or once the fragment is detached, since both the
        // edit field and a context are needed.
        if (searchEdit == null || getContext() == null) return;
        // The 200 ms delay is posted on the edit field itself, so showKeyboard runs on the view's
        // thread after pending work.
        searchEdit.postDelayed(() -> showKeyboard(), 200);
    }

    private void showKeyboard() {
        // Focus is taken before the soft input is requested, because the input attaches to the
        // focused field.
        searchEdit.requestFocus();
        searchEdit.requestFocusFromTouch();
        searchEdit.findFocus();
        AppUtils.showSoftInput(getContext(), searchEdit);
    }

    public void hideKeyboard() {
        if (searchEdit == null || getContext() == null) return;
        AppUtils.hideSoftInput(getContext(), searchEdit);
    }

    /**
     * 搜索
     */
    public void search(final String keyword) {
        // Sends the keyword with the current skip. The reply appends when skip is above 0 and
        // otherwise replaces the list.
        new HttpRequest.Builder()
                .addParam("keyword", keyword)
                .addParam("skip", skip)
                .setUrl(ApiUrls.searchUser)
                .build()
                .postJson(new ApiCallback<ResultData<UserSearchBean>>() {
                    @Override
                    public void onSuccess(ResultData<UserSearchBean> resultData, String body, int code) {
                        // A null reply, missing data or a non-zero code counts as failure; only a
                        // failure that carries a message ends paging.
                        if (resultData == null || resultData.getData() == null || resultData.getCode() != 0) {
                            if (resultData != null && !TextUtils.isEmpty(resultData.getMessage())) {
                                adapter.loadMoreEnd();
                                if (resultData.getCode() == 20006 || "用户不存在".equals(resultData.getMessage())) {
                                    // Re-shows an empty view that clearResults may have
                                    // hidden, then installs the "user does not exist" view. This
                                    // happens only for code 20006 or that exact message.
                                    if (adapter.getEmptyView() != null) {
                                        adapter.getEmptyView().setVisibility(View.VISIBLE);
                                    }
                                    adapter.setEmptyView(emptyView);
                                }
                            }
                            return;
                        }
                        // The adapter highlights this keyword in rows bound from now on.
                        adapter.setKeyword(keyword);
                        List<UserSearchBean.User> list = resultData.getData().getList();
                        if (skip > 0) {
                            adapter.addData(list);
                        } else {
                            adapter.setNewData(list);
                        }
                        // skip becomes the total listed, not the page size, so the next request
                        // continues after the last row.
                        skip = adapter.getData().size();
                        // An empty page means the results are exhausted, so paging ends; else the
                        // footer would ask again each time the list reaches its end.
                        if (list == null || list.isEmpty()) {
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        // Already listed results stay on screen; the error view replaces the list
                        // only when nothing is listed.
                        adapter.loadMoreFail();
                        if (adapter.getData().isEmpty()) {
                            adapter.setEmptyView(errorView);
                        }
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtil.showCached(errorMsg);
                        }
                    }
                });
    }

    /**
     * Follows the user with uid fuid. A failure reply that has a message is passed to onError and
     * shown as a toast.
     */
    private void follow(int fuid) {
        new HttpRequest.Builder()
                .addParam("f_uid", fuid)
                .setUrl(ApiUrls.addFriend)
                .build()
                .postJson(new ApiCallback<ResultData<FollowBean.User>>() {
                    @Override
                    public void onSuccess(ResultData<FollowBean.User> resultData, String body, int code) {
                        if (resultData == null || resultData.getData() == null || resultData.getCode() != 0) {
                            if (resultData != null && !TextUtils.isEmpty(resultData.getMessage())) {
                                onError(-1, resultData.getMessage());
                            }
                            return;
                        }
                        // The row is found by uid now, since a new search may have replaced or
                        // cleared the list since the tap. It takes the status returned by the
                        // server, not a locally guessed one.
                        int position = rowOf(fuid);
                        if (position >= 0) {
                            adapter.getData().get(position).setAttentionStatus(resultData.getData().getAttentionStatus());
                            adapter.notifyItemChanged(position);
                        }
                        // Message 3002 is dispatched after every successful follow, whether or not
                        // the row was still listed.
                        dispatchMessage(createMessage(3002));
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtil.showCached(errorMsg);
                        }
                    }
                });
    }

    /**
     * Undoes a follow of uid fuid, with the same reply handling as follow.
     */
    private void unfollow(int fuid) {
        new HttpRequest.Builder()
                .addParam("f_uid", fuid)
                .setUrl(ApiUrls.cancelFriend)
                .build()
                .postJson(new ApiCallback<ResultData<FollowBean.User>>() {
                    @Override
                    public void onSuccess(ResultData<FollowBean.User> resultData, String body, int code) {
                        if (resultData == null || resultData.getData() == null || resultData.getCode() != 0) {
                            if (resultData != null && !TextUtils.isEmpty(resultData.getMessage())) {
                                onError(-1, resultData.getMessage());
                            }
                            return;
                        }
                        // Same update as in follow: the server's new status is written back to the
                        // user's row, if still listed, which is then redrawn.
                        int position = rowOf(fuid);
                        if (position >= 0) {
                            adapter.getData().get(position).setAttentionStatus(resultData.getData().getAttentionStatus());
                            adapter.notifyItemChanged(position);
                        }
                        dispatchMessage(createMessage(3002));
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtil.showCached(errorMsg);
                        }
                    }
                });
    }

    /** The row of the user uid in the list now, or -1. */
    private int rowOf(int uid) {
        // Scans the current list in order and returns the first row with that uid. For example,
        // uid 7 among rows with uids 3, 7 and 9 gives 1.
        List<UserSearchBean.User> rows = adapter.getData();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getUid() == uid) {
                return i;
            }
        }
        return -1;
    }
}

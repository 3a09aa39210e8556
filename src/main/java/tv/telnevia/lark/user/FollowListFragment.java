/*
 * Shows a paged, pull-to-refresh list of the users that userId follows, with a button on each row
 * to follow or unfollow that user. onCreateView inflates the layout and builds the empty and error
 * views, onViewCreated wires the header, adapter and listeners, then calls refresh for the first
 * page. Pull-down, tapping an empty or error view, and scrolling to the footer all go through
 * fetchFollowList, which sends loadedCount as the skip offset. The reply either replaces or
 * extends the adapter's rows. Follow and unfollow requests patch one row in place and recompute
 * loadedCount from the adapter.
 */
package tv.telnevia.lark.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import tv.telnevia.lark.R;
import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.common.BaseFragment;
import tv.telnevia.lark.common.sound.DialogUtils;
import tv.telnevia.lark.common.view.LoadMoreFooterView;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.common.view.util.RecyclerUtils;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.user.adapter.FollowAdapter;
import tv.telnevia.lark.user.model.FollowBean;
import tv.telnevia.lark.user.model.SimpleUser;
import tv.telnevia.lark.view.EmptyView;
import tv.telnevia.lark.view.RefreshHeader;

public class FollowListFragment extends BaseUserFragment implements PtrHandler {

    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Both views are handed to the adapter as its empty view: emptyView when a successful load has
     * no rows, errorView when a request fails with no rows shown.
     */
    private EmptyView emptyView;
    private EmptyView errorView;
    private FollowAdapter adapter;
    /**
     * Number of rows currently in the adapter, used as the skip offset of the next page and, when
     * zero, as the sign that the next reply replaces the list instead of extending it.
     */
    private int loadedCount;

    public FollowListFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only views are created here; their images, texts and listeners are set in onViewCreated,
        // which runs after this returns.
        View view = inflater.inflate(R.layout.layout_common_refresh_recycler_view, container, false);
        refreshLayout = view.findViewById(R.id.ptr_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = new EmptyView(getContext());
        errorView = new EmptyView(getContext());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView.setEmptyImage(R.drawable.ic_empty_follower);
        emptyView.setContentText(R.string.absolutely_empty);
        emptyView.setOnClickListener(reloadClickListener);
        errorView.setEmptyImage(R.drawable.ic_error_network);
        errorView.setContentText(R.string.network_unavailable_try_again);
        errorView.setOnClickListener(reloadClickListener);

        RefreshHeader header = new RefreshHeader(getContext());
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with an empty list, and the first rows arrive through setNewData once
        // refresh's request succeeds.
        adapter = new FollowAdapter(new ArrayList<FollowBean.User>(), followClickListener);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        recyclerView.setAdapter(adapter);
        // The load-more listener is given the RecyclerView after the adapter is attached to it.
        adapter.setOnLoadMoreListener(loadMoreListener, recyclerView);
        RecyclerUtils.setup(recyclerView, 0);
        // Loads the first page as soon as the list is wired, so no pull gesture is needed on first
        // show.
        refresh();
    }

    private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FollowListFragment.this.onReloadClick(v);
        }
    };

    private void onReloadClick(View view) {
        refresh();
    }

    private BaseQuickAdapter.RequestLoadMoreListener loadMoreListener =
            new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            FollowListFragment.this.onLoadMore();
        }
    };

    private void onLoadMore() {
        // Load-more is ignored while nothing is loaded, so a footer request never runs with skip 0
        // and cannot duplicate the first page that refresh fetches.
        if(loadedCount > 0) {
            fetchFollowList();
        }
    }

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            FollowListFragment.this.onItemClick(adapter, view, position);
        }
    };

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter is passed in untyped, so its row is cast back to FollowBean.User; a null row
        // opens no profile.
        FollowBean.User user = (FollowBean.User) adapter.getData().get(position);
        if (user != null) {
            ProfileActivity.start(getContext(), user.getUid());
        }
    }

    private FollowAdapter.OnFollowClickListener followClickListener =
            new FollowAdapter.OnFollowClickListener() {
        @Override
        public void onFollowClick(final FollowBean.User user, final int position) {
            // statuses 0 and 2 follow directly; any other status asks before unfollowing
            if (user.getAttentionStatus() == SimpleUser.RELATION_NONE || user.getAttentionStatus() == SimpleUser.RELATION_SHE_FOLLOW_I) {
                followUser(user.getUid());
            } else {
                // Unfollowing needs confirmation; the cancel button does nothing and the confirm
                // button sends the unfollow request, ignoring the dialog's input.
                DialogUtils.showFullDialog(getContext(), null,
                        getString(R.string.sure_unfriend),
                        getString(R.string.cancel), true,
                        getString(R.string.confirm), true, true,
                        new DialogUtils.DialogCallback() {
                    @Override
                    public void onLeftClick(DialogInterface dialog) {
                    }

                    @Override
                    public void onRightClick(DialogInterface dialog, Editable input) {
                        unfollowUser(user.getUid());
                    }
                });
            }
        }
    };


    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Lets the pull-to-refresh gesture start only when the list content can be pulled down,
        // using the library's default check.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        refresh();
    }

    public void refresh(){
        // Resetting the offset to zero makes the next reply replace the rows and close the refresh
        // header, instead of appending to them.
        loadedCount = 0;
        fetchFollowList();
    }

    private void fetchFollowList() {
        new HttpRequest.Builder()
                .addParam("uid", userId)
                .addParam("skip", loadedCount)
                .setUrl(ApiUrls.attentionList)
                .build()
                .getJson(new ApiCallback<ResultData<FollowBean>>() {
            @Override
            public void onSuccess(ResultData<FollowBean> resultData, String raw, int code) {
                // A reply counts as success only when it is non-null, carries data, and has result
                // code 0; anything else takes the failure branch.
                if (resultData != null && resultData.getData() != null && resultData.getCode() == 0) {
                    List<FollowBean.User> uList = resultData.getData().getList();
                    // The branch is chosen by the offset the request was sent with. With
                    // loadedCount 0 the page replaces the list and the header closes; with
                    // loadedCount 20 the page is appended and the footer closes.
                    if (loadedCount > 0) {
                        adapter.addData(uList);
                        adapter.loadMoreComplete();
                    } else {
                        refreshLayout.refreshComplete();
                        adapter.setNewData(uList);
                    }
                    // The offset comes from the adapter's row count, not the page size. With a
                    // total of 45 and pages of 20, loadedCount goes 20, 40, then 45, and the third
                    // reply ends load-more because 45 >= 45.
                    loadedCount = adapter.getData().size();
                    if (loadedCount >= resultData.getData().getTotalCounts()) {
                        adapter.loadMoreEnd();
                    }
                    // The empty view is set only when no row is shown after the reply, whether it
                    // came from refresh or from load-more.
                    if (loadedCount == 0) {
                        adapter.setEmptyView(emptyView);
                    }
                } else {
                    // A failed result closes both the refresh header and the load-more footer,
                    // with or without a message from the server.
                    refreshLayout.refreshComplete();
                    adapter.loadMoreEnd();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Network errors close the header and mark the footer as failed; rows already
                // shown stay, and the error view appears only over an empty list.
                refreshLayout.refreshComplete();
                adapter.loadMoreFail();
                if (adapter.getData().isEmpty()) {
                    adapter.setEmptyView(errorView);
                }
                // A toast is shown only when the error carries a message.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showCached(msg);
                }
            }
        });
    }

    private void followUser(int uid) {
        new HttpRequest.Builder()
                .addParam("f_uid", uid)
                .setUrl(ApiUrls.addFriend)
                .build()
                .postJson(new ApiCallback<ResultData<FollowBean.User>>() {
            @Override
            public void onSuccess(ResultData<FollowBean.User> resultData, String raw, int code) {
                // The same success test as the list reply; a failure with a message is routed to
                // this callback's onError so it appears as a toast.
                if (resultData != null && resultData.getData() != null && resultData.getCode() == 0) {
                    // The row is found by uid now. It keeps its place and only its status is
                    // replaced by the server's value.
                    int position = rowOf(adapter.getData(), uid);
                    if (position >= 0) {
                        adapter.getData().get(position).setAttentionStatus(resultData.getData().getAttentionStatus());
                    }
                    // The adapter is refreshed even when no row matched the uid.
                    adapter.notifyDataSetChanged();
                    // Sent only after a successful follow, the same message that a successful
                    // unfollow sends.
                    dispatchMessage(BaseFragment.createMessage(3001));
                } else {
                    if (resultData != null && !TextUtils.isEmpty(resultData.getMessage())) {
                        onError(-1, resultData.getMessage());
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Errors without a message are dropped silently.
                if (TextUtils.isEmpty(msg)) return;
                ToastUtil.showCached(msg);
            }
        });
    }

    private void unfollowUser(int uid) {
        new HttpRequest.Builder()
                .addParam("f_uid", uid)
                .setUrl(ApiUrls.cancelFriend)
                .build()
                .postJson(new ApiCallback<ResultData<FollowBean.User>>() {
                    @Override
                    public void onSuccess(ResultData<FollowBean.User> resultData, String raw, int code) {
                        // On failure, only a non-empty server message reaches the user, through
                        // this callback's onError.
                        if (resultData != null && resultData.getData() != null && resultData.getCode() == 0) {
                            // The row, found by uid now, leaves only the viewer's own list, after the
                            // server confirms the unfollow; on another user's list it stays with its
                            // new status.
                            int position = rowOf(adapter.getData(), uid);
                            if (position >= 0 && UserSession.loadUser().getUid() == userId) {
                                adapter.getData().remove(position);
                            } else if (position >= 0) {
                                adapter.getData().get(position).setAttentionStatus(resultData.getData().getAttentionStatus());
                            }
                            adapter.notifyDataSetChanged();
                            // The offset is recomputed after a possible removal, so a list of 21
                            // rows that drops one row asks for the next page with skip 20.
                            loadedCount = adapter.getData().size();
                            // Removing the last row of the viewer's own list shows the empty view.
                            if (loadedCount == 0) {
                                adapter.setEmptyView(emptyView);
                            }
                            dispatchMessage(BaseFragment.createMessage(3001));
                        } else {
                            if (resultData != null && !TextUtils.isEmpty(resultData.getMessage())) {
                                onError(-1, resultData.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // As with following, an unfollow error without a message shows nothing.
                        if (TextUtils.isEmpty(msg)) return;
                        ToastUtil.showCached(msg);
                    }
                });
    }
}

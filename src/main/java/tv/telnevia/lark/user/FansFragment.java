/*
 * Shows a pull-to-refresh, paged list of users loaded from the mutualConcernList endpoint for the
 * userId held by BaseUserFragment, and lets the viewer follow or unfollow each row. onCreateView
 * finds the views and builds two placeholders. onViewCreated wires the refresh header, the adapter
 * and the listeners, then starts the first load, so every request callback already has an adapter
 * to write into. loadList serves refresh, pull-down and load-more alike, and loadedCount decides
 * whether a reply replaces or extends the adapter data. Follow and unfollow replies change the
 * matching row in place and dispatch message 3000 through the base fragment.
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
import android.widget.LinearLayout;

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
import tv.telnevia.lark.common.view.recycler.RecyclerUtils;
import tv.telnevia.lark.user.adapter.FollowAdapter;
import tv.telnevia.lark.user.model.FollowBean;
import tv.telnevia.lark.user.model.SimpleUser;
import tv.telnevia.lark.view.EmptyView;
import tv.telnevia.lark.view.RefreshHeader;

/**
 * Implements PtrHandler so the refresh layout asks this fragment whether a pull may start and
 * tells it when one begins.
 */
public class FansFragment extends BaseUserFragment implements PtrHandler {
    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Two instances of the same view class. emptyView appears when a successful load leaves no
     * rows, and errorView when a failed load leaves the list empty. Clicking either one reloads
     * from the start.
     */
    private EmptyView emptyView;
    private EmptyView errorView;

    private FollowAdapter adapter;
    /**
     * Number of rows the adapter holds after the last reply. It is sent as the "skip" offset, and
     * a value of 0 marks the next reply as a fresh first page rather than an appended one.
     */
    private int loadedCount;

    /**
     * Method references are stored once in fields and then handed to the views and the adapter, so
     * the same listener objects are reused for every binding.
     */
    private View.OnClickListener retryListener = this::onRetryClick;
    private BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = this::onLoadMore;
    private BaseQuickAdapter.OnItemClickListener itemClickListener = this::onItemClick;
    private FollowAdapter.OnFollowClickListener userActionListener = this::onUserAction;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_common_refresh_recycler_view, container, false);
        refreshLayout = view.findViewById(R.id.ptr_layout);
        recyclerView = view.findViewById(R.id.recycler_view);

        // The placeholders are only built here, and onViewCreated gives them their image, text and
        // retry listener.
        emptyView = new EmptyView(getContext());
        errorView = new EmptyView(getContext());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView.setEmptyImage(R.drawable.ic_empty_follower);
        emptyView.setContentText(R.string.absolutely_empty);
        emptyView.setOnClickListener(retryListener);

        errorView.setEmptyImage(R.drawable.ic_error_network);
        errorView.setContentText(R.string.network_unavailable_try_again);
        errorView.setOnClickListener(retryListener);

        RefreshHeader header = new RefreshHeader(getContext());
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with an empty list, and rows reach it only through loadList replies.
        adapter = new FollowAdapter(new ArrayList<>(), userActionListener);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(loadMoreListener, recyclerView);

        RecyclerUtils.configure(recyclerView, 0);

        // This starts the first page once the adapter and listeners exist, because the reply
        // writes into both the adapter and refreshLayout.
        refresh();
    }

    private void onRetryClick(View v) {
        refresh();
    }

    /**
     * No next page is requested until a first page has produced rows. This keeps a load-more
     * trigger on an empty list from sending skip=0, which would add the first page a second time.
     */
    private void onLoadMore() {
        if (loadedCount > 0) {
            loadList();
        }
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The cast holds because the adapter is filled only with FollowBean.User lists.
        FollowBean.User user = (FollowBean.User) adapter.getData().get(position);
        if (user != null) {
            ProfileActivity.start(getContext(), user.getUid());
        }
    }

    private void onUserAction(final FollowBean.User user, final int position) {
        // Statuses other than 0 and 2 ask for confirmation before unfollowing
        if (user.getAttentionStatus() == SimpleUser.RELATION_NONE || user.getAttentionStatus() == SimpleUser.RELATION_SHE_FOLLOW_I) {
            follow(user.getUid());
        } else {
            // Only the right-hand confirm button sends the unfollow request.
            DialogUtils.showFullDialog(getContext(), null, getString(R.string.sure_unfriend), getString(R.string.cancel), true, getString(R.string.confirm), true, true, new DialogUtils.DialogCallback() {
                @Override
                public void onLeftClick(DialogInterface dialog) {

                }

                @Override
                public void onRightClick(DialogInterface dialog, Editable editable) {
                    unfollow(user.getUid());
                }
            });
        }
    }


    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull starts a refresh only when the list cannot scroll any further up, so pulling down
        // mid-list just scrolls.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        refresh();
    }


    /**
     * Resetting the count first makes the request use skip=0 and makes onSuccess replace the data
     * instead of appending to it.
     */
    public void refresh() {
        loadedCount = 0;
        loadList();
    }

    /**
     * Paging example: with 45 rows in total and 20 per reply, the skips sent are 0, then 20, then
     * 40, and the third reply brings loadedCount to 45.
     */
    private void loadList() {
        new HttpRequest.Builder().addParam("uid", userId).addParam("skip", loadedCount).setUrl(ApiUrls.mutualConcernList)
                .build().getJson(new ApiCallback<ResultData<FollowBean>>() {
            @Override
            public void onSuccess(ResultData<FollowBean> resp, String raw, int code) {
                // A null body, null data or a nonzero code all take the else branch. The rows
                // already shown stay unchanged.
                if (resp != null && resp.getData() != null && resp.getCode() == 0) {
                    List<FollowBean.User> list = resp.getData().getList();
                    // An append ends only the load-more footer, while a first page ends the
                    // pull-to-refresh header. Each path closes the indicator it started.
                    if (loadedCount > 0) {
                        adapter.addData(list);
                        adapter.loadMoreComplete();
                    } else {
                        refreshLayout.refreshComplete();
                        adapter.setNewData(list);
                    }
                    // The count is read back from the adapter rather than added up, so it also
                    // reflects rows that unfollow removed.
                    loadedCount = adapter.getData().size();
                    // At 45 >= 45 the footer reports the end, and no more load-more calls arrive.
                    // A total of 0 with no rows ends it at once.
                    if (loadedCount >= resp.getData().getTotalCounts()) {
                        adapter.loadMoreEnd();
                    }
                    if (loadedCount == 0) {
                        adapter.setEmptyView(emptyView);
                    }
                } else {
                    // Both indicators are closed because the same callback serves refresh and
                    // load-more.
                    refreshLayout.refreshComplete();
                    adapter.loadMoreEnd();
                }
            }

            @Override
            public void onError(int code, String msg) {
                refreshLayout.refreshComplete();
                // Marking load-more as failed keeps the footer from staying in its loading state.
                adapter.loadMoreFail();
                // The error placeholder replaces the list only when there are no rows to keep
                // showing.
                if (adapter.getData().isEmpty()) {
                    adapter.setEmptyView(errorView);
                }
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showCached(msg);
                }
            }
        });
    }

    /**
     * Adds the given uid. On success the row's status is taken from the reply, and on rejection
     * the server message is shown through the same toast path as network errors.
     */
    private void follow(int fid) {
        new HttpRequest.Builder().addParam("f_uid", fid).setUrl(ApiUrls.addFriend)
                .build().postJson(new ApiCallback<ResultData<FollowBean.User>>() {
            @Override
            public void onSuccess(ResultData<FollowBean.User> resp, String raw, int code) {
                if (resp != null && resp.getData() != null && resp.getCode() == 0) {
                    // The new status comes from the server reply rather than being toggled
                    // locally. The row is found by uid now.
                    int position = rowOf(adapter.getData(), fid);
                    if (position >= 0) {
                        adapter.getData().get(position).setAttentionStatus(resp.getData().getAttentionStatus());
                    }
                    adapter.notifyDataSetChanged();
                    // Dispatched after a successful follow so the base fragment can pass on the
                    // change. Unfollow sends the same code.
                    dispatchMessage(BaseFragment.createMessage(3000));
                } else if (resp != null && !TextUtils.isEmpty(resp.getMessage())) {
                    // This calls the callback's own onError, which only shows a toast. A rejection
                    // with no message shows nothing.
                    onError(-1, resp.getMessage());
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showCached(msg);
                }
            }
        });
    }

    /**
     * Removes the given uid after the confirm dialog. A successful reply drops the row from this
     * list.
     */
    private void unfollow(int fid) {
        new HttpRequest.Builder().addParam("f_uid", fid).setUrl(ApiUrls.cancelFriend)
                .build().postJson(new ApiCallback<ResultData<FollowBean.User>>() {
            @Override
            public void onSuccess(ResultData<FollowBean.User> resp, String raw, int code) {
                if (resp != null && resp.getData() != null && resp.getCode() == 0) {
                    // Here the row, found by uid now, is removed rather than updated, so the count
                    // drops and the list can become empty.
                    int position = rowOf(adapter.getData(), fid);
                    if (position >= 0) {
                        adapter.getData().remove(position);
                    }
                    adapter.notifyDataSetChanged();
                    // Keeps the skip offset equal to the rows held. For example, removing one of
                    // 20 rows makes the next page request skip=19.
                    loadedCount = adapter.getData().size();
                    if (loadedCount == 0) {
                        adapter.setEmptyView(emptyView);
                    }
                    dispatchMessage(BaseFragment.createMessage(3000));
                } else if (resp != null && !TextUtils.isEmpty(resp.getMessage())) {
                    onError(-1, resp.getMessage());
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showCached(msg);
                }
            }
        });
    }
}

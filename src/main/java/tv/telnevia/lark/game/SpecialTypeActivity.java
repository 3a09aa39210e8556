/*
 * Lists the play options for one game type, given by the launching intent, in a pull-to-refresh
 * RecyclerView filled from the specialByType API. Each load replaces the adapter rows on success
 * and keeps old rows on failure, and it shows an empty or a network-error placeholder only when no
 * rows remain. Tapping a row asks for microphone permission and, once it is granted, starts
 * MusicRoomActivity with a GameRoomBean holding the row's tag and the type, without setting an
 * address. The toolbar's right title opens the rules dialog for the type.
 */
package tv.telnevia.lark.game;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import tv.telnevia.lark.R;
import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.api.model.ResultListData;
import tv.telnevia.lark.common.BaseUIActivity;
import tv.telnevia.lark.common.sound.PermissionUtils;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.game.adapter.SpecialTypeAdapter;
import tv.telnevia.lark.game.model.GameRoomBean;
import tv.telnevia.lark.game.model.SpecialTypeBean;
import tv.telnevia.lark.game.view.dialog.GameRuleDialog;
import tv.telnevia.lark.view.EmptyView;
import tv.telnevia.lark.view.PermissionTipDialog;
import tv.telnevia.lark.view.RefreshHeader;

/**
 * 选择玩法类型的列表页面
 */
public class SpecialTypeActivity extends BaseUIActivity implements PtrHandler {

    /**
     * Game type from the intent, sent as the "type" query parameter and copied into each room bean
     * as its room type; it is 0 when the extra is missing.
     */
    private int specialType;
    /**
     * emptyView is shown after a successful load that leaves no rows and errorView after a failed
     * one; a click on either retries.
     */
    private EmptyView emptyView, errorView;
    private PtrClassicFrameLayout refreshLayout;
    private PermissionTipDialog permissionDialog;

    private GameRuleDialog ruleDialog;
    private SpecialTypeAdapter adapter;

    /**
     * The type travels under "special_type", the key readIntent reads.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, SpecialTypeActivity.class);
        intent.putExtra("special_type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_refresh_recycler_view);

        // Views are built before the load starts because its callback touches the adapter and the
        // refresh layout, and the intent is read before it because the type is a request
        // parameter.
        setUpViews();
        readIntent();
        loadSpecialTypes();
    }

    /**
     * 初始化UI
     */
    private void setUpViews() {
        getToolbar().setMiddleTitle(getString(R.string.choose_special));
        getToolbar().setRightTitleText(getString(R.string.game_rule));
        getToolbar().setRightTitleColor(getResources().getColor(R.color.color_939499));
        getToolbar().setRightTitleClickListener(v -> showRuleDialog());
        getToolbar().setVisibility(View.VISIBLE);

        emptyView = new EmptyView(getContext());
        errorView = new EmptyView(getContext());

        emptyView.setEmptyImage(R.drawable.ic_empty_follower);
        emptyView.setContentText(R.string.absolutely_empty);
        emptyView.setOnClickListener(retryClickListener);

        errorView.setEmptyImage(R.drawable.ic_error_network);
        errorView.setContentText(R.string.network_unavailable_try_again);
        errorView.setOnClickListener(retryClickListener);

        refreshLayout = findViewById(R.id.ptr_layout);
        RefreshHeader header = new RefreshHeader(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(this);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // Starts with an empty list; rows arrive through setNewData in loadSpecialTypes.
        adapter = new SpecialTypeAdapter(new ArrayList());
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The tapped row is looked up in the adapter passed to the callback, which shadows the field,
     * and the room is entered only after the permission check.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = (adapter, view, position) -> {
        SpecialTypeBean bean = (SpecialTypeBean) adapter.getData().get(position);
        checkPermissionAndEnter(bean);
    };

    private View.OnClickListener retryClickListener = v -> scheduleRefresh();

    private void readIntent() {
        specialType = getIntent().getIntExtra("special_type", 0);
    }

    private void scheduleRefresh() {
        // Posted so the refresh starts on a later main-thread pass; autoRefresh then calls
        // onRefreshBegin, which reloads.
        refreshLayout.post(() -> doAutoRefresh());
    }

    private void doAutoRefresh() {
        refreshLayout.autoRefresh();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pulling is allowed only when the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        loadSpecialTypes();
    }

    public void loadSpecialTypes() {
        new HttpRequest.Builder()
                .setUrl(ApiUrls.specialByType)
                .addParam("type", specialType)
                .build()
                .getJson(new ApiCallback<ResultData<ResultListData<SpecialTypeBean>>>() {
                    @Override
                    public void onSuccess(ResultData<ResultListData<SpecialTypeBean>> data, String response, int requestId) {
                        // Rows are replaced only for code 0 with a non-null list; for example, a
                        // code 0 reply with an empty list clears the rows and then shows
                        // emptyView, while a non-zero code keeps the old rows and toasts the
                        // server message if there is one.
                        if (data != null && data.getData() != null 
                                && data.getData().getList() != null
                                && data.getCode() == 0) {
                            adapter.setNewData(data.getData().getList());
                        } else if (data != null && !TextUtils.isEmpty(data.getMessage())) {
                            ToastUtil.showCached(data.getMessage());
                        }

                        // The refresh is completed on every outcome, including the first load in
                        // onCreate, which no pull started.
                        refreshLayout.refreshComplete();

                        if (adapter.getData().isEmpty()) {
                            adapter.setEmptyView(emptyView);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String response) {
                        refreshLayout.refreshComplete();

                        // Existing rows stay after a failure, so errorView appears only when the
                        // list is already empty.
                        if (adapter.getData().isEmpty()) {
                            adapter.setEmptyView(errorView);
                        }

                        if (!TextUtils.isEmpty(response)) {
                            ToastUtil.showCached(response);
                        }
                    }
                });
    }

    /**
     * 检查音频权限并进入游戏房间
     */
    private void checkPermissionAndEnter(SpecialTypeBean bean) {
        // Each tap requests the permission again, and only a grant enters the room.
        PermissionUtils.requestPermissions(SpecialTypeActivity.this, 0,
                new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        enterMusicRoom(bean);
                    }

                    @Override
                    public void onDenied() {
                        showPermissionDialog();
                    }
                });
    }

    /**
     * 进入独立唱房间步骤
     * （1）设置房间参数
     * （2）跳转到房间显示页面
     */
    private void enterMusicRoom(SpecialTypeBean bean) {
        // A null row is ignored and starts no room.
        if (bean == null) {
            return;
        }

        // Only the tag id, the tag name and the room type are set on the new bean.
        GameRoomBean grb = new GameRoomBean();
        grb.setTagId(bean.getTagId());
        grb.setTagName(bean.getName());
        grb.setRoomType(specialType);
        MusicRoomActivity.start(SpecialTypeActivity.this, grb);
    }

    /**
     * 显示授权失败对话框
     */
    private void showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new PermissionTipDialog(SpecialTypeActivity.this);
        }

        if (!permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }

    /**
     * 显示独立唱游戏玩法对话框
     */
    private void showRuleDialog() {
        if (ruleDialog == null) {
            ruleDialog = new GameRuleDialog(getContext());
        }

        // Type 1 maps to rule type 1 and any other type to 0; the dialog is reused and given its
        // type again on each open.
        if (specialType == 1) {
            ruleDialog.setRuleType(1);
        } else {
            ruleDialog.setRuleType(0);
        }

        if (!ruleDialog.isShowing()) {
            ruleDialog.show();
        }
    }
}

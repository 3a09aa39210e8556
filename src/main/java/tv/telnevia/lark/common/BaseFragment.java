/*
 * Abstract support-library fragment that runs onLazyLoad once, when it is first both visible to
 * the user and has its view created, and calls onInvisible when hidden. It also passes visibility
 * and lifecycle events to a FragmentLazyDelegate, which works through this fragment's LazyCallback
 * methods. It stays on the default EventBus between onAttach and onDetach, routes permission
 * results to PermissionUtils, and forwards dispatched Messages to a BaseCompatActivity host.
 */
package tv.telnevia.lark.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.PermissionUtils;
import tv.telnevia.lark.common.data.EventBusKeyDefine;

public abstract class BaseFragment extends Fragment implements FragmentLazyDelegate.LazyCallback {

    /**
     * Set once onLazyLoad has run. This flag is separate from visibilityHelper.isLoaded, which is
     * what isLazyLoadDone reports.
     */
    private boolean loaded = false;
    protected boolean visible; //是否可见
    /**
     * True from onActivityCreated until onDestroyView; lazyLoad requires it before calling
     * onLazyLoad.
     */
    protected boolean viewCreated = false;
    protected Context context;
    protected BaseCompatActivity hostActivity;

    private FragmentLazyDelegate visibilityHelper;

    public BaseFragment() {
        this.visibilityHelper = new FragmentLazyDelegate(this, this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Only a BaseCompatActivity host is kept in hostActivity. With any other host it stays null,
        // and dispatchMessage does nothing.
        if (this.context instanceof BaseCompatActivity) {
            this.hostActivity = ((BaseCompatActivity) this.context);
        }

        registerEventBus();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        
        hostActivity = null;
        unregisterEventBus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        viewCreated = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The delegate is told first, then the hint read back from the superclass picks lazyLoad
        // or onInvisible. onInvisible runs on every false hint, including those before the first
        // load.
        visibilityHelper.onUserVisible(isVisibleToUser);
        if (getUserVisibleHint()) {
            visible = true;
            lazyLoad();
        } else {
            visible = false;
            onInvisible();
        }
    }

    //首次可见时只执行一次懒加载
    protected void lazyLoad() {
        // loaded is never reset, not even in onDestroyView, so onLazyLoad runs at most once per
        // instance, and only once the view exists; onActivityCreated calls this again for a page
        // made visible before its view.
        if (!loaded && viewCreated) {
            onLazyLoad();
            loaded = true;
        }
    }

    //懒加载回调
    protected void onLazyLoad() {}

    //不可见时回调
    protected void onInvisible() {

    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Both overrides must run while attached, because the transition is set on getActivity().
        // startActivity uses the left slide animations and startActivityForResult the right ones.
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        visibilityHelper.onViewCreated();
        // viewCreated is set before the visible check, so lazyLoad can pass its guard on this
        // call.
        viewCreated = true;
        if (visible) {
            lazyLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        visibilityHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        visibilityHelper.onPause();
    }

    /**
     * Implement the Lazy Callback's interface
     * setLazyVisible()
     * isLazyLoadDone()
     * setVisibleHint()
     * onVisibilityChanged()
     */
    @Override public void setLazyVisible(boolean visible) {
        // The delegate's state decides isLazyLoadDone. setVisibleHint calls the superclass
        // directly, which bypasses this class's setUserVisibleHint and keeps the hint from being
        // fed back into the delegate.
        visibilityHelper.onLazyVisible(visible);
    }

    @Override public boolean isLazyLoadDone() {
        return visibilityHelper.isLoaded();
    }

    @Override public void setVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override public void onVisibilityChanged(boolean visible, boolean fromLazyMethod) {
        /* Do nothing by default. */
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtils.onPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 接收EventBus事件消息
     * @param eventData EventBusMsgData<Object>
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusKeyDefine.EventBusMsgData<Object> eventData) {

    }

    public static Message createMessage(int what) {
        // Message.obtain may return a pooled Message, and the caller owns it until it is sent or
        // recycled.
        Message msg = Message.obtain();
        msg.what = what;
        return msg;
    }

    public static Message createMessage(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        return msg;
    }

    /**
     * 派发消息,可由外部触发
     * @param msg Message
     */
    public void dispatchMessage(Message msg) {

        // Calls the host's handleMessage synchronously on the caller's thread and ignores its
        // boolean. Nothing happens before onAttach or after onDetach.
        if (this.hostActivity != null) {
            this.hostActivity.handleMessage(msg);
        }
    }

    /**
     * 接收事件处理
     * @param event int
     * @param data Object
     */
    public void handleEvent(int event, Object data) {

    }

    private void registerEventBus() {
        // Registration succeeds because onEventMainThread is a @Subscribe method; EventBus rejects
        // subscribers that have none.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}

/*
 * Abstract base activity that wraps every content view in a RelativeLayout, with a hidden toolbar
 * on top and the content in a FrameLayout below it, then calls the subclass's initViews. It
 * registers itself with App as the current and resumed activity and subscribes to the default
 * EventBus in onCreate. It forwards start, resume, pause, stop and destroy to an optional
 * ActivityHelper that getLifecycleDelegate creates on demand. On destroy it resets
 * PermissionUtils, clears its App reference, removes pending messages from main-looper Handler
 * fields and unregisters from EventBus.
 */
package tv.telnevia.lark.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.telnevia.lark.App;
import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.PermissionUtils;
import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.common.view.TopToolbar;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public abstract class BaseCompatActivity extends AppCompatActivity implements Handler.Callback {

    public static String TAG = BaseCompatActivity.class.getSimpleName();

    private RelativeLayout rootLayout;
    private FrameLayout contentLayout;
    private TopToolbar toolbar;
    protected Context context;

    private ActivityHelper lifecycleDelegate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        App.setCurrentActivity(this);
        registerEventBus();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void setContentView(@LayoutRes int id) {
        final LayoutInflater layoutInflater = getLayoutInflater();
        final View     contentView    = layoutInflater.inflate(id, null);
        setContentView(contentView);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Each call builds a new root, toolbar and content frame, so calling it again replaces the
        // whole tree and the fields then point to the new views.
        rootLayout = new RelativeLayout(this);
        toolbar = new TopToolbar(this);
        final int toolbarId = R.id.tool_bar;
        toolbar.setId(toolbarId);
        // The toolbar becomes the support action bar but starts GONE; subclasses show it through
        // getToolbar.
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.GONE);

        ViewGroup.LayoutParams toolbarParams =
                new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        rootLayout.addView(toolbar, toolbarParams);
        contentLayout = new FrameLayout(this);
        contentLayout.addView(view, params);

        RelativeLayout.LayoutParams childParams =
                new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        childParams.addRule(RelativeLayout.BELOW, toolbarId);
        rootLayout.addView(contentLayout, childParams);
        super.setContentView(rootLayout);
        // The framework content frame gives up the android.R.id.content id to rootLayout, so
        // findViewById(android.R.id.content), as in addContentView, returns this wrapper.
        findViewById(android.R.id.content).setId(View.NO_ID);
        rootLayout.setId(android.R.id.content);
        // initViews runs last, so subclasses can already use getRootLayout, getToolbar and
        // getContentLayout there.
        initViews();
    }

    /**
     * Adds the content first and the toolbar second, with no BELOW rule, so the content fills the
     * root and the toolbar is drawn over it. Needs setContentView first, since rootLayout is null
     * before that.
     */
    public void rearrangeViews() {
        rootLayout.removeAllViews();
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        rootLayout.addView(contentLayout, params);
        RelativeLayout.LayoutParams params2 =
                new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        rootLayout.addView(toolbar, params2);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Because rootLayout holds the content id, the extra view becomes a sibling of the toolbar
        // and the content frame.
        ViewGroup   rootParent  = (ViewGroup) findViewById(android.R.id.content);
        rootParent.addView(view, params);
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public TopToolbar getToolbar() {
        return toolbar;
    }

    public FrameLayout getContentLayout() {
        return contentLayout;
    }

    @Override
    protected void onResume() {
        super.onResume();

        App.setResumedActivity(this);
        if (lifecycleDelegate != null) lifecycleDelegate.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (lifecycleDelegate != null) {
            lifecycleDelegate.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lifecycleDelegate != null) {
            lifecycleDelegate.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        App.clearResumedActivity();
        if (lifecycleDelegate != null) lifecycleDelegate.pause();
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy, while the fields and registrations are still in
        // place.
        PermissionUtils.reset();

        clearCurrentActivity();
        removeHandlerCallbacks();
        unregisterEventBus();

        if (lifecycleDelegate != null) {
            lifecycleDelegate.destroy();
            lifecycleDelegate.clear();
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionUtils sees each result before the superclass handling runs.
        PermissionUtils.onPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public ActivityHelper getLifecycleDelegate() {
        // The delegate is created on first request. Until then every lifecycle forward is skipped,
        // so a delegate obtained mid-lifecycle misses the earlier start and resume calls.
        if (lifecycleDelegate == null) {
            lifecycleDelegate = new ActivityHelper();
        }
        return lifecycleDelegate;
    }

    protected abstract void initViews();

    /**
     * 派发消息处理,可将业务核心处理逻辑写在这个函数之内
     * @param msg Message
     * @return boolean
     */
    @Override
    public boolean handleMessage(Message msg){

        // Returning false reports the message as unhandled; BaseFragment.dispatchMessage forwards
        // fragment messages here and ignores the result.
        return false;
    }

    /**
     * 接收事件处理
     * @param event int
     * @param data Object
     */
    public void handleEvent(int event, Object data) {

    }

    /**
     * 接收EventBus事件消息
     * @param eventData EventBusMsgData<Object>
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusKeyDefine.EventBusMsgData<Object> eventData) {

    }

    private void clearCurrentActivity() {
        // The App reference is cleared only while it still points at this activity, so a newer
        // activity that set itself in its own onCreate is left in place.
        if (equals(App.getCurrentActivity())) {
            App.setCurrentActivity((AppCompatActivity) null);
        }
    }

    protected void removeHandlerCallbacks() {
        try {
            // getDeclaredFields covers only the runtime class's own fields, so Handlers declared
            // in a superclass are not cleared.
            Field[] declaredFields = this.getClass().getDeclaredFields();
            if (declaredFields == null || declaredFields.length <= 0) {
                return;
            }

            for (Field field : declaredFields) {
                field.setAccessible(true);
                if (Handler.class.isAssignableFrom(field.getType())) {
                    Handler fieldHandler = ((Handler) field.get(this));
                    // Only handlers on the main looper are cleared, and the null token drops every
                    // pending message and runnable they hold.
                    if (fieldHandler != null && fieldHandler.getLooper() == Looper.getMainLooper()) {
                        fieldHandler.removeCallbacksAndMessages(null);
                    }
                    field.setAccessible(false);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    protected void registerEventBus() {
        // The isRegistered check avoids a second register call, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}

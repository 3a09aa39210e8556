/*
 * Base presenter tied to a BaseCompatActivity, with an empty main-thread EventBus handler for
 * subclasses to override once they register.
 */
package tv.telnevia.lark.common;

import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.telnevia.lark.common.data.EventBusKeyDefine;

/**
 * Holds an activity and an optional view. Subclasses opt into EventBus with registerEventBus and
 * unregisterEventBus.
 */
public class ViewPresenter {

    protected BaseCompatActivity activity;
    protected View view;

    public ViewPresenter(BaseCompatActivity activity) {
        this.activity = activity;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusKeyDefine.EventBusMsgData<Object> eventData) {

    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * setView and clearView change only the view reference; the activity reference stays until the
     * presenter itself is dropped.
     */
    public void clearView() {
        if (view != null) this.view = null;
    }

    protected void registerEventBus() {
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

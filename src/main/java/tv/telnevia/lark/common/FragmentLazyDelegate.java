package tv.telnevia.lark.common;

import android.support.v4.app.Fragment;

/**
 * Works out when a fragment is really visible: its user-visible hint, its view created and the
 * fragment resumed, all at once. The first time it is, the lazy load counts as done.
 */
public class FragmentLazyDelegate {

    public interface LazyCallback {
        void setLazyVisible(boolean visible);

        boolean isLazyLoadDone();

        void setVisibleHint(boolean isVisibleToUser);

        void onVisibilityChanged(boolean visible, boolean fromLazyMethod);
    }

    private final Fragment fragment;
    private final LazyCallback callback;
    private boolean viewCreated;
    private boolean visible;
    private boolean loaded;

    public FragmentLazyDelegate(Fragment fragment, LazyCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    public void onUserVisible(boolean isVisibleToUser) {
        update(isVisibleToUser && fragment.isResumed(), false);
    }

    public void onViewCreated() {
        viewCreated = true;
    }

    public void onResume() {
        update(fragment.getUserVisibleHint(), false);
    }

    public void onPause() {
        update(false, false);
    }

    public void onLazyVisible(boolean visible) {
        callback.setVisibleHint(visible);
        update(visible && fragment.isResumed(), true);
    }

    public boolean isLoaded() {
        return loaded;
    }

    private void update(boolean nowVisible, boolean fromLazyMethod) {
        if (!viewCreated || nowVisible == visible) {
            return;
        }
        visible = nowVisible;
        if (visible) {
            loaded = true;
        }
        callback.onVisibilityChanged(visible, fromLazyMethod);
    }
}

// Stand-in for ImageWatcher (com.github.ielse.imagewatcher), written for this project.
package com.github.ielse.imagewatcher;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Shows an ImageWatcher over the whole activity, with an optional view (e.g. a tool bar) on top.
 */
public class ImageWatcherHelper {
    private final Activity activity;
    private final ImageWatcher watcher;
    private View otherView;

    private ImageWatcherHelper(Activity activity, ImageWatcher.Loader loader) {
        this.activity = activity;
        this.watcher = new ImageWatcher(activity);
        watcher.setLoader(loader);
    }

    public static ImageWatcherHelper with(Activity activity, ImageWatcher.Loader loader) {
        return new ImageWatcherHelper(activity, loader);
    }

    public ImageWatcherHelper setOtherView(View otherView) {
        this.otherView = otherView;
        return this;
    }

    public ImageWatcherHelper addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        watcher.addOnPageChangeListener(listener);
        return this;
    }

    public void show(List<Uri> urls, int position) {
        if (!watcher.isShowing()) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(watcher, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (otherView != null && otherView.getParent() == null) {
                watcher.addView(otherView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }
        watcher.show(urls, position);
    }

    /**
     * Closes the watcher if it is showing; true when the back press was used for that.
     */
    public boolean handleBackPressed() {
        if (watcher.isShowing()) {
            watcher.dismiss();
            return true;
        }
        return false;
    }
}

/*
 * Abstract FragmentPagerAdapter whose pages are the classes returned by getFragmentClasses, each
 * instantiated by class name with arguments from getFragmentArgs. The host activity is held
 * through a WeakReference. Every fragment that instantiateItem returns, new or restored by the
 * FragmentManager, is cached by position so getFragment can reach it.
 */
package tv.telnevia.lark.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
    private WeakReference<Activity> activityRef;
    private SparseArray<Fragment> fragments;

    public BaseFragmentPagerAdapter(BaseCompatActivity activity) {
        super(activity.getSupportFragmentManager());
        bindActivity(activity);
    }

    private void bindActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
        fragments = new SparseArray<>(4);
    }

    @Nullable
    public Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    public abstract Class<?>[] getFragmentClasses();

    public Class<?> getFragmentClass(int position) {
        // The position indexes the array directly, and getCount uses the same array's length, so
        // the page count and the classes stay in step.
        return getFragmentClasses()[position];
    }

    @Override
    public Fragment getItem(int position) {
        return Fragment.instantiate(getActivity(),
                getFragmentClass(position).getName(), getFragmentArgs(position));
    }

    @Nullable
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        // Caching here rather than in getItem also records fragments that the FragmentManager
        // reattaches after recreation, since getItem is not called for those.
        fragments.put(position, (Fragment) item);
        return item;
    }

    public Bundle getFragmentArgs(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return getFragmentClasses().length;
    }

}

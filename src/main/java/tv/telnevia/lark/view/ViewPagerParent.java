package tv.telnevia.lark.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off (setPagingEnabled), and which can stop taking
 * touches away from its pages (setEnableIntercept). Both are on by default.
 */
public class ViewPagerParent extends ViewPager {
    private boolean pagingEnabled = true;
    private boolean enableIntercept = true;

    public ViewPagerParent(Context context) {
        super(context);
    }

    public ViewPagerParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    public void setEnableIntercept(boolean enableIntercept) {
        this.enableIntercept = enableIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enableIntercept && pagingEnabled && super.onInterceptTouchEvent(ev);
    }
}

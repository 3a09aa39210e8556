/*
 * Concrete base activity that sets a white, light-mode status bar in initViews and offers two
 * variants: a transparent status bar, and a transparent toolbar drawn over the content. On API 26,
 * for translucent or floating windows, it resets the orientation in the activity's ActivityInfo to
 * unspecified before super.onCreate and ignores setRequestedOrientation. Both checks rely on
 * reflection into framework internals.
 */
package tv.telnevia.lark.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.Logger;
import tv.telnevia.lark.common.sound.StatusBarUtils;

public class BaseUIActivity extends BaseCompatActivity{

    public final String logTag = BaseUIActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // This runs before super.onCreate, so mActivityInfo already holds the unspecified
        // orientation when the framework's onCreate runs. On every other SDK level the orientation
        // is left alone.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                boolean isFixOrientationSuccess = releaseOrientation();
                Logger.logInfo(logTag, "onCreate fixOrientation when Oreo, result = " + isFixOrientationSuccess);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {

        applyDefaultStatusBar();

    }

    public void applyDefaultStatusBar() {

        //通用顶部栏颜色设置
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(android.R.color.white), 0);
        StatusBarUtils.setStatusBarLightMode(this);
        // fitsSystemWindows on the root pads the layout clear of the status bar;
        // applyTransparentStatusBar turns it off so the content draws under the bar.
        getRootLayout().setFitsSystemWindows(true);

    }

    public void applyTransparentStatusBar() {

        //通用顶部栏颜色设置

        StatusBarUtils.setStatusBarTransparent(this);
        getRootLayout().setFitsSystemWindows(false);

    }

    public void applyTransparentToolbar() {

        //通用顶部栏颜色设置
        StatusBarUtils.setStatusBarTransparent(this);
        // The content frame stops fitting system windows, and rearrangeViews lays the content full
        // size with the toolbar over it. The toolbar is then shown transparent with a white back
        // icon. This needs setContentView to have run first.
        getContentLayout().setFitsSystemWindows(false);
        rearrangeViews();
        getToolbar().setVisibility(View.VISIBLE);
        getToolbar().setBackgroundColor(Color.TRANSPARENT);
        getToolbar().setLeftTitleDrawable(R.drawable.ic_back_white);

    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                Logger.logInfo(logTag, "avoid calling setRequestedOrientation when Oreo.");
                // The request is dropped, not deferred, so the orientation stays as the manifest
                // or releaseOrientation left it.
                return;
            }
        }

        super.setRequestedOrientation(requestedOrientation);
    }

    private boolean isTranslucentOrFloating() {

        // Any reflection failure is printed and counts as false, which leaves both API 26
        // workarounds off.
        boolean result = false;

        try {
            Class<?>  styleableClass  = Class.forName("com.android.internal.R$styleable");
            Field     attrsField      = styleableClass.getField("Window");
            int[]     attr            = (int[]) attrsField.get(null);
            TypedArray ta              = obtainStyledAttributes(attr);
            Method    method          = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            method.setAccessible(true);
            result = (boolean) method.invoke(null, ta);
            method.setAccessible(false);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private boolean releaseOrientation() {

        boolean result = false;

        try {
            Field mActivityInfo = Activity.class.getDeclaredField("mActivityInfo");
            mActivityInfo.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo)mActivityInfo.get(this);
            // The field holds the activity's own ActivityInfo object, so later reads by the
            // framework see SCREEN_ORIENTATION_UNSPECIFIED.
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            mActivityInfo.setAccessible(false);
            result = true;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}

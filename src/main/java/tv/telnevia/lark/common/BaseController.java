package tv.telnevia.lark.common;

import android.app.Activity;
import android.view.View;

/**
 * A part of a screen bound to its views, told of the host activity's lifecycle through
 * ActivityHelper.
 */
public class BaseController {
    private final Activity activity;

    public BaseController(Activity activity) {
        this.activity = activity;
    }

    /** Subclasses find their views under view. */
    public void bindViews(View view) {
    }

    public Activity getActivity() {
        return activity;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}

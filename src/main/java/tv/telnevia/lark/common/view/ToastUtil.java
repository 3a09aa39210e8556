/*
 * Builds toasts from a shared custom layout, either as a new toast for each call or by reusing one
 * cached toast. show and makeToast create a new toast every time through createToast. showCached
 * keeps one Toast in a static field, builds it lazily and only updates its text before showing it
 * again. Every toast uses the application context and sits at the bottom, 200 px up.
 */
package tv.telnevia.lark.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import tv.telnevia.lark.App;
import tv.telnevia.lark.R;

public class ToastUtil {
    private static Toast cachedToast;
    public static float ratio = 0.5f;

    public static void show(final String msg) {
        makeToast(msg, Toast.LENGTH_SHORT).show();
    }


    public static void showCached(String msg) {
        // An empty or null message shows nothing.
        if(TextUtils.isEmpty(msg)){
            return;
        }
        if (cachedToast == null) {
            initCachedToast();
        }
        // initCachedToast leaves the view unset when inflation fails; this check covers that case.
        if (cachedToast.getView() == null) {
            return;
        }
        TextView tv = (TextView) cachedToast.getView().findViewById(R.id.message);

        if (tv == null) {
            return;
        }

        if(msg!=null && !msg.equals("")) {
            tv.setText(msg);
            // Messages shorter than 12 characters are centred and longer ones are left-aligned;
            // for example, a 5-character message is centred.
            if (msg.length() < 12) {
                tv.setGravity(Gravity.CENTER);
            } else {
                tv.setGravity(Gravity.LEFT);
            }
        }
        cachedToast.setDuration(Toast.LENGTH_SHORT);
        cachedToast.show();
    }

    public static Toast makeToast(CharSequence msg, int duration) {
        // -1 marks that no string resource is given.
        return createToast(msg, -1, duration);
    }

    public static Toast createToast(CharSequence msg, int resId, int duration) {
        Toast toast = new Toast(App.getAppContext());
        try {
            LayoutInflater inflater = (LayoutInflater) App.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View toastLayout = inflater.inflate(R.layout.layout_toast, null);

            TextView tv = (TextView) toastLayout.findViewById(R.id.message);
            // Text takes priority over the resource id; when msg is null and resId is -1, the
            // layout's default text stays.
            if (msg != null) {
                tv.setText(msg);
            } else if (resId != -1) {
                tv.setText(App.getAppContext().getString(resId));
            }
            toast.setView(toastLayout);
            toast.setGravity(Gravity.BOTTOM, 0, 200);
            toast.setDuration(duration);
        } catch (Exception e) {
            // On failure the toast is still returned as created, possibly without a view.
            e.printStackTrace();
        }
        return toast;
    }

    private static void initCachedToast() {
        cachedToast = new Toast(App.getAppContext());
        View toastLayout = null;
        try {
            LayoutInflater inflater = (LayoutInflater) App.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            toastLayout = inflater.inflate(R.layout.layout_toast, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cached toast stays without a view; showCached checks for this and returns.
        if (toastLayout == null) {
            return;
        }

        cachedToast.setGravity(Gravity.BOTTOM, 0, 200);

        cachedToast.setView(toastLayout);
    }

}

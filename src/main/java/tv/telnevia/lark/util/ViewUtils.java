/*
 * Finds a view by id, unchecked-cast to whatever type the caller assigns.
 */
package tv.telnevia.lark.util;

import android.view.View;

public class ViewUtils {
    @SuppressWarnings("unchecked")
    public static <T> T findView(View view, int resId) {
        return (T) view.findViewById(resId);
    }
}

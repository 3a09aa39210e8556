/*
 * Two thin forwards to ImageLoader2.dp2px, one taking a float dp and one an int; the rounding is
 * whatever that method does.
 */
package tv.telnevia.lark.common.sound;

import android.content.Context;

import tv.telnevia.lark.common.sound.image.ImageLoader2;

public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return ImageLoader2.dp2px(context, dp);
    }

    public static int dp2px(Context context, int dp) {
        return ImageLoader2.dp2px(context, dp);
    }
}

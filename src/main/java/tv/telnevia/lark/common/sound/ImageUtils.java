/*
 * Small bitmap and drawable helpers. tintDrawable gives a drawable a darkening overlay while it is
 * pressed, using a tint list.
 */
package tv.telnevia.lark.common.sound;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

import tv.telnevia.lark.R;

public class ImageUtils {
    public static Bitmap decodeResource(Context context, int resId) {
        Resources resources = context.getResources();
        return BitmapFactory.decodeResource(resources, resId);
    }

    public static Drawable bitmapToDrawable(Context context, Bitmap bitmap) {
        Resources resources = context.getResources();
        return new BitmapDrawable(resources, bitmap);
    }

    public static Drawable tintDrawable(Context context, Drawable drawable) {
        // ColorStateList picks the first state set that matches, and the empty set matches any
        // state, so the pressed entry must stay first.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        int[] colors = new int[]{
                context.getResources().getColor(R.color.black_translucence),
                Color.TRANSPARENT
        };
        ColorStateList colorList = new ColorStateList(states, colors);
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        // Mutated so the tint stays on this drawable and does not spread to other drawables loaded
        // from the same resource.
        Drawable mutableDrawable = wrappedDrawable.mutate();
        DrawableCompat.setTintList(mutableDrawable, colorList);
        // SRC_ATOP draws the tint only over the drawable's own opaque pixels, so transparent areas
        // stay clear when pressed.
        DrawableCompat.setTintMode(mutableDrawable, PorterDuff.Mode.SRC_ATOP);
        return mutableDrawable;
    }
}

/*
 * Glide bitmap transformation that draws the source through a clamped bitmap shader into a rounded
 * rectangle on a pooled ARGB_8888 bitmap. The result keeps the source's own width and height, not
 * outWidth and outHeight, and the corners and margin stay transparent. equals, hashCode and the
 * disk cache key are all built from radius, margin and corner type, so Glide treats two instances
 * with the same three values as one transformation.
 */
package tv.telnevia.lark.common.sound.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Rounds a bitmap's corners with the given radius, inset by the margin, both in pixels.
 */
public class RoundedTransform extends BitmapTransformation {

    public enum CornerType {
        ALL
    }

    private final int radius;
    private final int margin;
    /**
     * Used only in the cache key, equals and hashCode; the drawing rounds all four corners
     * whatever its value.
     */
    private final CornerType cornerType;

    public RoundedTransform(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // The shader is not offset, so the margin crops the image rather than shrinking it. For
        // example, a 100x100 source with margin 4 shows its own pixels from (4,4) to (96,96), with
        // transparent pixels outside.
        new Canvas(bitmap).drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // This must change whenever equals does, or Glide's disk cache could return output made by
        // a different transformation.
        messageDigest.update(("RoundedTransform" + radius + margin + cornerType).getBytes());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedTransform && ((RoundedTransform) o).radius == radius
                && ((RoundedTransform) o).margin == margin && ((RoundedTransform) o).cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        return ("RoundedTransform" + radius + margin + cornerType).hashCode();
    }
}

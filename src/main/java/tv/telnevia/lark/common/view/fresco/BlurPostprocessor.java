/*
 * Fresco postprocessor that blurs a decoded bitmap in place with RenderScript's intrinsic blur at
 * a fixed radius. Its cache key combines the source key with the radius, so the same source
 * blurred at different radii is cached separately.
 */
package tv.telnevia.lark.common.view.fresco;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

import tv.telnevia.lark.App;

public class BlurPostprocessor extends BasePostprocessor {
    private int radius;
    private String sourceKey;

    public BlurPostprocessor(String sourceKey, int radius) {
        this.sourceKey = sourceKey;
        this.radius = radius;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public void process(Bitmap bitmap) {
        // An empty or null source key disables blurring, leaving the bitmap as decoded.
        if (TextUtils.isEmpty(sourceKey) || bitmap == null) {
            return;
        }
        bitmap.setHasAlpha(true);
        // A RenderScript context and its allocations are created on each call and destroyed at the
        // end.
        RenderScript rs = RenderScript.create(App.getAppContext());
        Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        //Set the radius of the blur
        blur.setInput(input);
        // ScriptIntrinsicBlur accepts radii greater than 0 and at most 25.
        blur.setRadius(radius);
        //Start the ScriptIntrinisicBlur
        blur.forEach(output);
        //Copy the output to the blurred bitmap
        output.copyTo(bitmap);
        blur.destroy();
        input.destroy();
        output.destroy();
        rs.destroy();
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        if(sourceKey == null) {
            return new SimpleCacheKey(radius + "");
        }else {
            // Example: source key "img" with radius 25 gives the key "img25", while a null key
            // gives just "25".
            return new SimpleCacheKey(sourceKey + radius);
        }
    }
}

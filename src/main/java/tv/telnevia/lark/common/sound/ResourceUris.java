package tv.telnevia.lark.common.sound;

import android.net.Uri;

import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Fresco's res: URI of a drawable or raw resource.
 */
public class ResourceUris {

    public static Uri fromResource(int resId) {
        return ImageRequestBuilder.newBuilderWithResourceId(resId).getSourceUri();
    }

    public static Uri fromResId(int resId) {
        return fromResource(resId);
    }
}

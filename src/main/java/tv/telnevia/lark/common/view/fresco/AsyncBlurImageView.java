/*
 * Loads images through Fresco with a blur step applied to the decoded bitmap, using a radius taken
 * from the blur_radius attribute or set in code. The radius is copied into a new BlurPostprocessor
 * on each setImageURI call, so changing it affects only later loads.
 */
package tv.telnevia.lark.common.view.fresco;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import tv.telnevia.lark.R;

public class AsyncBlurImageView extends AsyncImageView {
    /**
     * Shared by every instance and used when no attributes are given or blur_radius is missing.
     */
    private static int defaultRadius = 25;

    private int radius;

    public AsyncBlurImageView(Context context) {
        super(context);
        initAttributes(null);
    }

    public AsyncBlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public AsyncBlurImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs == null) {
            radius = defaultRadius;
            return;
        }
        final TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.AsyncBlurImageView);
        // If blur_radius is absent, the radius stays 25.
        radius = attributes.getInt(R.styleable.AsyncBlurImageView_blur_radius, defaultRadius);
        attributes.recycle();
    }

    /**
     * Does not reload the image; the new value is used from the next setImageURI call.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        // A null uri gives an empty source key, which makes the postprocessor skip blurring. The
        // parent's setImageURI is not called, so the URI kept for getImageURI is left unchanged.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(new BlurPostprocessor(uri == null ? "" : uri.toString(), radius))
                .build();
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setCallerContext(callerContext)
                .setImageRequest(request);
        setController(builder.build());
    }
}

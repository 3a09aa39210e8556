/*
 * Fresco Drawee view that loads images from URIs, URL strings or resources, and turns raw touch
 * events into click and long-click calls through a GestureDetector. setImageUriStr and setImageUrl
 * build controllers with a TagSettingListener, which stores the loaded string as the view tag once
 * the final image is set. setImageUriStr compares against that tag to skip reloading the same
 * string. URIs passed through setImageURI are recorded so getImageURI can return them, but the
 * string-based loaders build controllers directly and do not update that record.
 */
package tv.telnevia.lark.common.view.fresco;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import tv.telnevia.lark.common.sound.Logger;

public class AsyncImageView extends SimpleDraweeView implements GestureDetector.OnGestureListener {
    private GestureDetector gestureDetector;
    private Uri imageUri;

    public AsyncImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        initView();
    }

    public AsyncImageView(Context context) {
        super(context);
        initView();
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        gestureDetector = new GestureDetector(getContext(), this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event goes only to the detector, so clicks reach listeners solely through
        // onSingleTapUp and onLongPress below.
        return gestureDetector.onTouchEvent(event);
    }

    public void setImageUriStr(String uriStr) {
        if (TextUtils.isEmpty(uriStr)) {
            return;
        }
        // The tag holds the last string whose final image was set. Example: calling with "a" twice
        // loads once if the first load has finished, since the tag is then "a". If the second call
        // comes before that, the tag is not yet "a" and the image loads again.
        Object o = getTag();
        if (!uriStr.equals(o)) {
            Uri uri = Uri.parse(uriStr);
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(new TagSettingListener(uriStr))
                    .setUri(uri)
                    .setAutoPlayAnimations(true);
            setController(builder.build());
        }
    }

    public void setImageFullScreen(boolean full) {
        ScalingUtils.ScaleType scaleType;
        GenericDraweeHierarchy hierarchy = getHierarchy();
        // false fits the whole image inside the view; true crops it to fill the view.
        if (!full) {
            scaleType = ScalingUtils.ScaleType.FIT_CENTER;
        } else {
            scaleType = ScalingUtils.ScaleType.CENTER_CROP;
        }
        hierarchy.setActualImageScaleType(scaleType);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        // Routed through setImageURI so the resource URI is recorded for getImageURI.
        setImageURI(ImageRequestBuilder.newBuilderWithResourceId(resId).getSourceUri());
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        imageUri = uri;
        super.setImageURI(uri, callerContext);
    }

    @Nullable
    public String getImageURI() {
        return imageUri == null ? null : imageUri.toString();
    }

    public void setOverlay(Drawable drawable) {
        getHierarchy().setOverlayImage(drawable);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // GestureDetector returns this value for the down event. When it is false the view does
        // not claim the gesture, so taps and long presses are not reported on a view that is
        // neither clickable nor long-clickable.
        return isClickable() || isLongClickable();
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return performClick();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        performLongClick();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Uses the raw listener type, so the callbacks receive Object and cast it to ImageInfo.
     */
    private final class TagSettingListener extends BaseControllerListener {
        private String tag;

        public TagSettingListener(String tag) {
            super();
            this.tag = tag;
        }

        @Override
        public void onFinalImageSet(String id, @Nullable Object imageInfo,
                                        @Nullable Animatable animatable) {
            applyTagOnSuccess(id, (ImageInfo) imageInfo, animatable);
        }

        @Override
        public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
            ignoreIntermediate(id, (ImageInfo) imageInfo);
        }

        /**
         * Applies the tag on onFinalImageSet().
         *
         */
        public void applyTagOnSuccess(String id, @Nullable ImageInfo imageInfo,
                                      @Nullable Animatable animatable) {
            // Set only after the final image, so a failed or unfinished load leaves the previous
            // tag and a retry with the same string is not skipped.
            AsyncImageView.this.setTag(tag);
        }

        /**
         * Intermediate images are ignored.
         */
        public void ignoreIntermediate(String id, @Nullable ImageInfo imageInfo) {
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            // getMessage may be null, which is logged as the text "null".
            Logger.logInfo("devuser", "ImageControllerLisener onFailure id="+id + " msg="+throwable.getMessage());
        }
    }

    public void setImageUrl(String imageUrl) {
        // Unlike setImageUriStr, there is no tag check here, and empty input still builds a
        // controller from an empty parsed URI.
        if (imageUrl == null) {
            imageUrl = "";
        }
        Uri uri = Uri.parse(imageUrl);
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setControllerListener(new TagSettingListener(imageUrl))
                .setUri(uri)
                .setAutoPlayAnimations(true);
        setController(builder.build());
    }
}

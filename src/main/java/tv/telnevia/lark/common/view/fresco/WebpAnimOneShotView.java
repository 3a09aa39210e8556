/*
 * Builds a new Fresco controller with autoplay off and starts the animatable once the final image
 * is set. After one loop's duration it either pauses the animatable, leaving the current frame, or
 * stops it, and then calls the listener. A load failure, or a result with no animatable, calls the
 * listener at once. The listener and stopLastFrame are read only when the loop ends, so setting
 * them after setWebpAnimUriOnce still takes effect.
 */
package tv.telnevia.lark.common.view.fresco;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.animated.base.AbstractAnimatedDrawable;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Plays an animated WebP once and then tells the listener. With stopLastFrame set, the last frame
 * stays on screen; otherwise the animation is stopped.
 */
public class WebpAnimOneShotView extends AsyncImageView {

    private WebpAnimListener webpAnimListener;
    private boolean stopLastFrame;

    public WebpAnimOneShotView(Context context) {
        super(context);
    }

    public WebpAnimOneShotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebpAnimOneShotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWebpAnimListener(WebpAnimListener listener) {
        this.webpAnimListener = listener;
    }

    public void setStopLastFrame(boolean stopLastFrame) {
        this.stopLastFrame = stopLastFrame;
    }

    /**
     * Passing the current controller as the old one lets Fresco reuse it, and each call installs a
     * fresh controller listener.
     */
    public void setWebpAnimUriOnce(Uri uri) {
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(getController())
                .setAutoPlayAnimations(false)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        if (animatable == null) {
                            notifyFinished();
                            return;
                        }
                        // Autoplay is off, so the animation does not move until this call.
                        animatable.start();
                        // One loop lasts getDuration ms; a still image finishes at once.
                        int duration = animatable instanceof AbstractAnimatedDrawable
                                ? ((AbstractAnimatedDrawable) animatable).getDuration() : 0;
                        // For example, a drawable that reports 1200 ms finishes 1.2 s after start.
                        // Any other animatable gets 0, and the runnable is simply queued on the
                        // view.
                        postDelayed(() -> {
                            // pause keeps the frame showing at that moment. The Animatable
                            // interface has no pause, so other types are stopped even when
                            // stopLastFrame is set.
                            if (stopLastFrame && animatable instanceof AbstractAnimatedDrawable) {
                                ((AbstractAnimatedDrawable) animatable).pause();
                            } else {
                                animatable.stop();
                            }
                            notifyFinished();
                        }, duration);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        // A failure also ends the one-shot, so a caller waiting on the listener
                        // still hears back.
                        notifyFinished();
                    }
                })
                .build());
    }

    /**
     * With no listener set, finishing does nothing.
     */
    private void notifyFinished() {
        if (webpAnimListener != null) {
            webpAnimListener.onAnimFinished();
        }
    }

    public interface WebpAnimListener {
        void onAnimFinished();
    }
}

/*
 * Adapts Glide to ImageWatcher's loader interface: each load call starts a Glide load of the URI
 * into a target that forwards start, ready and failure events to the given LoadCallback.
 */
package tv.telnevia.lark.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.ielse.imagewatcher.ImageWatcher;

public class ImageWatcherLoader implements ImageWatcher.Loader {

    @Override
    public void load(Context context, Uri uri, final ImageWatcher.LoadCallback listener) {
        // Glide.with(context) ties the request to that context's lifecycle, so when the activity
        // or fragment ends, the load stops and listener gets no further events.
        Glide.with(context).load(uri).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                listener.onResourceReady(drawable);
            }

            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                listener.onLoadStarted(placeholder);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                listener.onLoadFailed(errorDrawable);
            }
        });
    }
}

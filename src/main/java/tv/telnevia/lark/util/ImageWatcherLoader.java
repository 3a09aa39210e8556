package tv.telnevia.lark.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.github.ielse.imagewatcher.ImageWatcher;

public class ImageWatcherLoader implements ImageWatcher.f {

    /**
     * Loads the uri with Glide and passes each target callback to the listener method of the same
     * name with the same drawable.
     */
    @Override
    public void a(Context context, Uri uri, final ImageWatcher.e listener) {
        Glide.with(context).load(uri).into(new com.bumptech.glide.e.a.f<Drawable>() {
            @Override
            public void a(@NonNull Drawable drawable, @Nullable com.bumptech.glide.e.b.b_2<? super Drawable> transition) {
                listener.a(drawable);
            }

            @Override
            public void c(@Nullable Drawable placeholder) {
                listener.c(placeholder);
            }

            @Override
            public void b(@Nullable Drawable errorDrawable) {
                listener.b(errorDrawable);
            }
        });
    }
}

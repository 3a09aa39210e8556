/*
 * Feeds banner images to ImageLoader2, passing the transparent color resource for both resource
 * arguments.
 */
package tv.telnevia.lark.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import tv.telnevia.lark.common.sound.image.ImageLoader2;

public class BannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, View imageView) {
        // The view is cast to ImageView and the path later to String, so other types throw
        // ClassCastException.
        loadImage(context, path, (ImageView) imageView);
    }

    public void loadImage(Context context, Object path, ImageView imageView) {
        ImageLoader2.load(context, (String) path, android.R.color.transparent, android.R.color.transparent, imageView);
    }

}

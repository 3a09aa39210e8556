/*
 * Adapts the banner library's image loading to the app's rounded-image helper. Each banner path is
 * cast to a String, and the image is drawn stretched to fill its view.
 */
package tv.telnevia.lark.home.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.image.ImageLoader2;

public class BannerImageLoader extends ImageLoader {
	@Override
	public void displayImage(Context context, Object path, View imageView) {
		loadImage(context,path,(ImageView) imageView);
	}

	public void loadImage(Context context, Object path, ImageView imageView) {
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The same drawable resource is passed for both drawable arguments.
        ImageLoader2.loadRounded(context,(String)path, R.drawable.rect_8_white, R.drawable.rect_8_white,  8,imageView);
	}
}

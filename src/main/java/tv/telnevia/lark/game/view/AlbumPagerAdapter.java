/*
 * Creates banner pages. createView makes a centre-cropped ImageView for each page, and updateUI
 * loads that page's URL into it, passing R.color.place_holder for both drawable arguments.
 */
package tv.telnevia.lark.game.view;

import android.content.Context;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.image.ImageLoader2;

/**
 * 名片相册轮播的页面：每页一张铺满的照片
 */
public class AlbumPagerAdapter implements CBViewHolderCreator<String> {
    private Context context;

    public AlbumPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ImageView createView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void updateUI(ImageView view, int position, String url) {
        // Uses the context kept from the constructor, not the one passed to createView.
        ImageLoader2.load(context, url, R.color.place_holder, R.color.place_holder, view);
    }
}

// Stand-in for ImageWatcher (com.github.ielse.imagewatcher), written for this project.
package com.github.ielse.imagewatcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager of images on black, loaded through a Loader. Tapping an image closes it.
 */
public class ImageWatcher extends FrameLayout {
    private final ViewPager pager;
    private Loader loader;
    private List<Uri> urls = new ArrayList<>();

    public ImageWatcher(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> dismiss());
                container.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (loader != null) {
                    loader.load(container.getContext(), urls.get(position), new LoadCallback() {
                        @Override
                        public void onResourceReady(Drawable resource) {
                            imageView.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            imageView.setImageDrawable(placeholder);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            imageView.setImageDrawable(errorDrawable);
                        }
                    });
                }
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setLoader(Loader loader) {
        this.loader = loader;
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    public void show(List<Uri> urls, int position) {
        this.urls = urls;
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(position, false);
        setVisibility(VISIBLE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE && getParent() != null;
    }

    /**
     * Removes the watcher at once with no animation, while the ImageWatcher library animates its
     * closing.
     */
    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public interface Loader {
        void load(Context context, Uri uri, LoadCallback lc);
    }

    public interface LoadCallback {
        void onResourceReady(Drawable resource);

        void onLoadStarted(Drawable placeholder);

        void onLoadFailed(Drawable errorDrawable);
    }
}

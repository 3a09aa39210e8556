// Stand-in for XPopup (com.lxj.xpopup), written for this project.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lxj.xpopup.interfaces.OnImageSaveListener;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.util.List;

/**
 * Full-screen pager over the images. A tap closes it and a long press asks to save the image.
 * While a page loads it shows the source thumbnail (for the page it opened on) or a rounded
 * placeholder.
 */
public class ImageViewerPopupView extends Dialog {
    private final List<String> urls;
    private int position;
    private final int placeholderColor;
    private final int placeholderStrokeColor;
    private final int placeholderRadius;
    private final OnSrcViewUpdateListener srcViewUpdateListener;
    private final XPopupImageLoader loader;
    private final OnImageSaveListener saveListener;
    private ImageView srcView;

    public ImageViewerPopupView(Context context, List<String> urls, int position, int placeholderColor,
                                int placeholderStrokeColor, int placeholderRadius,
                                OnSrcViewUpdateListener srcViewUpdateListener, XPopupImageLoader loader,
                                OnImageSaveListener saveListener) {
        // A plain full-screen Dialog that opens and closes with no transition, unlike XPopup,
        // whose image viewer is a view-based popup that zooms in from the source view.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.urls = urls;
        this.position = position;
        this.placeholderColor = placeholderColor;
        this.placeholderStrokeColor = placeholderStrokeColor;
        this.placeholderRadius = placeholderRadius;
        this.srcViewUpdateListener = srcViewUpdateListener;
        this.loader = loader;
        this.saveListener = saveListener;
    }

    public void updateSrcView(ImageView srcView) {
        this.srcView = srcView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int openedAt = position;
        ViewPager pager = new ViewPager(getContext());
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
            public Object instantiateItem(ViewGroup container, final int pos) {
                ImageView page = new ImageView(container.getContext());
                page.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (pos == openedAt && srcView != null && srcView.getDrawable() != null
                        && srcView.getDrawable().getConstantState() != null) {
                    page.setImageDrawable(srcView.getDrawable().getConstantState().newDrawable());
                } else {
                    GradientDrawable placeholder = new GradientDrawable();
                    placeholder.setColor(placeholderColor);
                    placeholder.setStroke(1, placeholderStrokeColor);
                    placeholder.setCornerRadius(placeholderRadius);
                    page.setImageDrawable(placeholder);
                }
                page.setOnClickListener(v -> dismiss());
                page.setOnLongClickListener(v -> {
                    if (saveListener != null) {
                        saveListener.onSave(urls.get(pos));
                    }
                    return true;
                });
                container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (loader != null) {
                    loader.loadImage(pos, urls.get(pos), page);
                }
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int pos, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(position);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                position = pos;
                if (srcViewUpdateListener != null) {
                    srcViewUpdateListener.onSrcViewUpdate(ImageViewerPopupView.this, pos);
                }
            }
        });
        setContentView(pager);
    }
}

// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner), written for this project.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A swipeable row of image pages with a row of page dots over its bottom edge. Children declared
 * in XML are laid over the pages.
 */
public class ConvenientBanner<T> extends RelativeLayout {

    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    private final ViewPager viewPager;
    private final LinearLayout loPageTurningPoint;
    private final List<ImageView> dots = new ArrayList<>();
    private int[] indicatorIds;
    private List<T> data = new ArrayList<>();
    private CBViewHolderCreator<T> creator;
    private OnItemClickListener itemClickListener;

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loPageTurningPoint = new LinearLayout(context);
        loPageTurningPoint.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dotParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(loPageTurningPoint, dotParams);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
    }

    public ViewGroup getLoPageTurningPoint() {
        return loPageTurningPoint;
    }

    /**
     * ids holds the normal and the selected dot drawable.
     */
    public ConvenientBanner<T> setPageIndicator(int[] ids) {
        indicatorIds = ids;
        buildDots();
        return this;
    }

    /**
     * The align argument is ignored and every call centres the dots horizontally, which is what
     * CENTER_HORIZONTAL, the only value here, asks for; ConvenientBanner itself sets the rule that
     * matches the given align.
     */
    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) loPageTurningPoint.getLayoutParams();
        lp.addRule(CENTER_HORIZONTAL);
        loPageTurningPoint.setLayoutParams(lp);
        return this;
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator<T> creator, List<T> data) {
        this.creator = creator;
        this.data = data;
        viewPager.setAdapter(new BannerAdapter());
        buildDots();
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    /** The listener hears which page the user swipes to. */
    public ConvenientBanner<T> setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
        return this;
    }

    private void buildDots() {
        loPageTurningPoint.removeAllViews();
        dots.clear();
        if (indicatorIds == null || data.size() < 2) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(5, 0, 5, 0);
            loPageTurningPoint.addView(dot);
            dots.add(dot);
        }
        updateDots(viewPager.getCurrentItem());
    }

    private void updateDots(int selected) {
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setImageResource(indicatorIds[i == selected ? 1 : 0]);
        }
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // There is exactly one page per item, so swiping stops at the first and last page;
            // ConvenientBanner itself loops by default, wrapping from the last page to the first.
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView page = creator.createView(container.getContext());
            creator.updateUI(page, position, data.get(position));
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, page);
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

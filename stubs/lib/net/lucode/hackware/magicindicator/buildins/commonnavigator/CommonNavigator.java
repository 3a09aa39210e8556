// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), written for this project.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A row of equally wide titles from the adapter, with the adapter's indicator drawn over them.
 */
public class CommonNavigator extends FrameLayout {
    private final LinearLayout titleContainer;
    private final List<View> titleViews = new ArrayList<>();
    private IPagerIndicator indicator;

    public CommonNavigator(Context context) {
        super(context);
        titleContainer = new LinearLayout(context);
        addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        titleContainer.removeAllViews();
        titleViews.clear();
        if (indicator != null) {
            removeView((View) indicator);
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View title = (View) adapter.getTitleView(getContext(), i);
            titleViews.add(title);
            // Every title gets an equal share of the width and the row never scrolls, as the
            // library does only in adjust mode.
            titleContainer.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator != null) {
            addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            indicator.onPositionDataProvide(titleViews);
        }
    }

    public LinearLayout getTitleContainer() {
        return titleContainer;
    }

    /**
     * Scroll progress goes only to the indicator; the library also hands it to the title views.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    public void onPageSelected(int position) {
        for (int i = 0; i < titleViews.size(); i++) {
            IPagerTitleView title = (IPagerTitleView) titleViews.get(i);
            if (i == position) {
                title.onSelected(i, titleViews.size());
            } else {
                title.onDeselected(i, titleViews.size());
            }
        }
        if (indicator != null) indicator.onPageSelected(position);
    }
}

// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), written for this project.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * The mark under the selected tab; implementations are Views laid over the titles.
 */
public interface IPagerIndicator {
    /**
     * The title views, left to right, whose bounds the mark follows.
     */
    void onPositionDataProvide(List<View> titleViews);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}

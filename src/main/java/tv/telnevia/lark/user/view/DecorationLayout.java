/*
 * Overlay that fades with ViewPager scrolling and reports taps on the download icon together with
 * the selected page. It must be registered as the pager's page change listener. onPageScrolled
 * stores the pixel offset and sets the alpha, and onPageSelected records the page. Taps are
 * forwarded only while the pixel offset is 0, so taps made mid-swipe are dropped.
 */
package tv.telnevia.lark.user.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import tv.telnevia.lark.R;

public class DecorationLayout extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private OnDownloadClickListener downloadClickListener;

    /**
     * Stays 0 until the pager first reports a selected page.
     */
    private int currentPage;
    private int scrollOffset;

    public DecorationLayout(Context context) {
        this(context, null);
    }

    public DecorationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout to it, so the returned layout is
        // this view itself.
        FrameLayout layout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_watcher_decoration, this);
        View imageView = layout.findViewById(R.id.watcher_decoration_download_iv);

        imageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(scrollOffset !=0){
            return;
        }
        if (v.getId() == R.id.watcher_decoration_download_iv) {
            if (downloadClickListener != null) {
                downloadClickListener.onClick(v,currentPage);
            }
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollOffset = positionOffsetPixels;
        updateAlpha(positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void updateAlpha(float positionOffset) {
        // Alpha goes from 1 to 0 over the first fifth of a swipe and from 0 to 1 over the last
        // fifth. For example, offset 0.1 gives (0.2 - 0.1) * 5 = 0.5, and 0.9 also gives 0.5.
        // Offsets between 0.2 and 0.8 hide the overlay.
        if (0 < positionOffset && positionOffset <= 0.2f){
            float alpha = (0.2f - positionOffset)*5;
            setAlpha(alpha);
        } else if (0.8f <= positionOffset && positionOffset < 1){
            float alpha = (positionOffset-0.8f)*5;
            setAlpha(alpha);
        } else if(positionOffset == 0f){
            setAlpha(1);
        } else {
            setAlpha(0);
        }
    }

    public interface OnDownloadClickListener {
        void onClick(View view, int currentPage);
    }

    public void setOnDownloadClickListener(OnDownloadClickListener clickListener) {
        downloadClickListener = clickListener;
    }

}

// Stand-in for XPopup (com.lxj.xpopup), written for this project.
package com.lxj.xpopup.interfaces;

import android.widget.ImageView;

/**
 * Loads the image at url into one page of the image viewer.
 */
public interface XPopupImageLoader {
    void loadImage(int position, String url, ImageView imageView);
}

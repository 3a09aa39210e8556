// Stand-in for XPopup (com.lxj.xpopup), written for this project.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.ImageViewerPopupView;

/**
 * Told when the viewer moves to another page, so the caller can point it at that page's
 * thumbnail with updateSrcView.
 */
public interface OnSrcViewUpdateListener {
    void onSrcViewUpdate(ImageViewerPopupView popupView, int position);
}

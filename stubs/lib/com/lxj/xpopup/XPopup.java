// Stand-in for XPopup (com.lxj.xpopup), written for this project.
package com.lxj.xpopup;

import android.content.Context;
import android.widget.ImageView;

import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.interfaces.OnImageSaveListener;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.util.Collections;
import java.util.List;

/**
 * Builds a full-screen image viewer: XPopup.get(context).asImageViewer(...).show().
 */
public class XPopup {
    private final Context context;
    private ImageViewerPopupView popupView;

    private XPopup(Context context) {
        this.context = context;
    }

    public static XPopup get(Context context) {
        return new XPopup(context);
    }

    public XPopup asImageViewer(ImageView srcView, String url, int placeholderColor, int placeholderStrokeColor,
                                int placeholderRadius, XPopupImageLoader loader, OnImageSaveListener saveListener) {
        return asImageViewer(srcView, 0, Collections.singletonList(url), placeholderColor, placeholderStrokeColor,
                placeholderRadius, null, loader, saveListener);
    }

    public XPopup asImageViewer(ImageView srcView, int position, List<String> urls, int placeholderColor,
                                int placeholderStrokeColor, int placeholderRadius,
                                OnSrcViewUpdateListener srcViewUpdateListener, XPopupImageLoader loader,
                                OnImageSaveListener saveListener) {
        popupView = new ImageViewerPopupView(context, urls, position, placeholderColor, placeholderStrokeColor,
                placeholderRadius, srcViewUpdateListener, loader, saveListener);
        // Here the source view only lends its picture to the page the viewer opens on; XPopup also
        // animates the viewer open from it and closed back to it.
        popupView.updateSrcView(srcView);
        return this;
    }

    public void show() {
        popupView.show();
    }
}

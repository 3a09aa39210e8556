// Stand-in for XPopup (com.lxj.xpopup), written for this project.
package com.lxj.xpopup.interfaces;

/**
 * Asked to save the image at url; the viewer calls it on a long press.
 */
public interface OnImageSaveListener {
    void onSave(String url);
}

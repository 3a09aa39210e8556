// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner), written for this project.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.widget.ImageView;

/**
 * Makes the image view of one banner page and fills it with that page's data.
 */
public interface CBViewHolderCreator<T> {
    ImageView createView(Context context);

    void updateUI(ImageView view, int position, T data);
}

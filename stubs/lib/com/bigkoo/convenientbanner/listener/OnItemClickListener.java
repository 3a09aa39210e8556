// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner), written for this project.
package com.bigkoo.convenientbanner.listener;

import android.widget.ImageView;

public interface OnItemClickListener {
    void onItemClick(int position, ImageView view);
}

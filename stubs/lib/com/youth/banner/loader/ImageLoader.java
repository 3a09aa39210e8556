// Stand-in for the youth Banner library 1.4, written for this project.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/**
 * Puts the image at path into one page view of a Banner.
 */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, View imageView);
}

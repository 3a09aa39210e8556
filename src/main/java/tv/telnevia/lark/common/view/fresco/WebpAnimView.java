/*
 * Turns the URI into a string and loads it through the inherited setImageUrl; nothing here
 * configures the animation itself.
 */
package tv.telnevia.lark.common.view.fresco;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

/**
 * Plays an animated WebP over and over.
 */
public class WebpAnimView extends AsyncImageView {

    public WebpAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebpAnimUri(Uri uri) {
        setImageUrl(uri.toString());
    }
}

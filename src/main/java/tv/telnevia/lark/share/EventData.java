/*
 * Carries one share request: the target platform name, title, text, an image given as a local path
 * or a URL, a link, a silent flag and a ShareSDK result listener. Its fields have no setters, so
 * it is filled through EventBuilder and then read through the getters.
 */
package tv.telnevia.lark.share;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * What to share and where: built with EventBuilder, read by ShareUtils.
 */
public class EventData {
    private String platform;
    private String title;
    private String text;
    private String imagePath;
    private String imageUrl;
    private String url;
    private boolean silent;
    private PlatformActionListener listener;

    public String getPlatform() {
        return platform;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public PlatformActionListener getListener() {
        return listener;
    }

    /**
     * Each builder owns a single EventData and writes into it directly. Every setter returns the
     * builder so calls can be chained, and a second call to the same setter overwrites the first
     * value.
     */
    public static class EventBuilder {
        private final EventData data = new EventData();

        public EventBuilder setPlatform(String platform) {
            data.platform = platform;
            return this;
        }

        public EventBuilder setTitle(String title) {
            data.title = title;
            return this;
        }

        public EventBuilder setText(String text) {
            data.text = text;
            return this;
        }

        public EventBuilder setImagePath(String imagePath) {
            data.imagePath = imagePath;
            return this;
        }

        public EventBuilder setImageUrl(String imageUrl) {
            data.imageUrl = imageUrl;
            return this;
        }

        public EventBuilder setUrl(String url) {
            data.url = url;
            return this;
        }

        public EventBuilder setSilent(boolean silent) {
            data.silent = silent;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so setters called after build still
         * change the object already handed out.
         */
        public EventData build() {
            return data;
        }
    }
}

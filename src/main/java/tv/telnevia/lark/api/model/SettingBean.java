package tv.telnevia.lark.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * App configuration from initConfig, read through DataManager.getConfigSetting.
 */
public class SettingBean {
    @SerializedName("about_us")
    private List<AboutBean> aboutUs;

    public List<AboutBean> getAboutUs() {
        return aboutUs;
    }

    /**
     * One about-us row. Type 0 opens androidKey as a link; any other type shows content as text.
     */
    public static class AboutBean {
        private int type;
        private String name;
        private String content;
        @SerializedName("android_key")
        private String androidKey;

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public String getAndroidKey() {
            return androidKey;
        }
    }
}

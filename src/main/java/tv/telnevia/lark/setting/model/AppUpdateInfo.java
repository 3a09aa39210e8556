package tv.telnevia.lark.setting.model;

import com.google.gson.annotations.SerializedName;

/**
 * The version check reply. needUpdate is 0 for none, 1 for optional and 2 for forced.
 */
public class AppUpdateInfo {
    @SerializedName("need_update")
    private int needUpdate;
    private String version;
    @SerializedName("new_text")
    private String newText;

    public int getNeedUpdate() {
        return needUpdate;
    }

    public String getVersion() {
        return version;
    }

    public String getNewText() {
        return newText;
    }
}

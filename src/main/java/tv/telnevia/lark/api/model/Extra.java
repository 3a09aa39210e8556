package tv.telnevia.lark.api.model;

import android.content.Context;
import android.os.Build;

import tv.telnevia.lark.common.sound.AppUtils;

/**
 * The device and app facts sent with every request in the header "extra".
 */
public class Extra {
    private String device_type;
    private String os_version;
    private String app_version;

    public static Extra create(Context context) {
        Extra extra = new Extra();
        extra.device_type = Build.MODEL;
        extra.os_version = Build.VERSION.RELEASE;
        extra.app_version = AppUtils.getVersionName(context);
        return extra;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }
}

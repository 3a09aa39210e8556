/*
 * Stores a version string under the preference key "WarnUpdateVersion", using commit so the write
 * finishes before the method returns.
 */
package tv.telnevia.lark.setting.update;

import android.content.SharedPreferences;

import tv.telnevia.lark.common.sound.AppUtils;

public class WarnUpdateStore {
    public static void saveWarnUpdateVersion(String version){
        SharedPreferences.Editor config = AppUtils.getPreferences().edit();
        config.putString("WarnUpdateVersion", version);
        config.commit();
    }
}

/*
 * Reads boolean flags from the private preference file named by prefName. A missing key yields
 * false or the given default. Changing prefName points every later read at a different file.
 */
package tv.telnevia.lark.common.sound;

import android.content.Context;

public class PreferenceUtils {
	public static String prefName = "TrineaAndroidCommon";

	public static boolean getBoolean(Context aContext, String key) {
		return getBooleanWithDefault(aContext, key, false);
	}
	
	public static boolean getBooleanWithDefault(Context aContext, String key,
			boolean bDefault) {
		return aContext.getSharedPreferences(prefName, Context.MODE_PRIVATE)
				.getBoolean(key, bDefault);
	}

}

/*
 * Reports whether an active network exists and is available. It answers false for a null context,
 * for no active network, or when the connectivity service is missing, which the
 * NullPointerException catch covers.
 */
package tv.telnevia.lark.common.sound;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				return ni != null && ni.isAvailable();
			} catch (NullPointerException e) {
				return false;
			}
		}
		return false;
	}
}

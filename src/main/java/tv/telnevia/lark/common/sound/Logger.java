/*
 * Thin wrapper over Logger2 that filters messages by a static level. Debug builds pass the debug,
 * verbose and info calls; other builds set ERROR, which drops all three.
 */
package tv.telnevia.lark.common.sound;

import android.util.Log;

import com.logger.core.Logger2;

import java.io.FileOutputStream;

import tv.telnevia.lark.AppConfig;

public class Logger {
    public static int logLevel = AppConfig.debug ? Log.DEBUG : Log.ERROR;
    public static boolean fileLogEnabled = false;
    public static String logFileName = "buddha.log";
    public static FileOutputStream logStream = null;

    public static void logDebug(String tag, String message) {
        if (logLevel <= Log.DEBUG) {
            // The concatenation turns a null message into the text null instead of passing null
            // on.
            Logger2.tag(tag).d("" + message);
        }
    }

    public static void logVerbose(String tag, String message) {
        // Verbose output uses the debug threshold, so it appears whenever debug messages do.
        if (logLevel <= Log.DEBUG) {
            Logger2.tag(tag).v("" + message);
        }
    }

    public static void logInfo(String tag, String message) {
        if (logLevel <= Log.INFO) {
            Logger2.tag(tag).i("" + message);
        }
    }
}

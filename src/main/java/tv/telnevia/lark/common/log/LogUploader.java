package tv.telnevia.lark.common.log;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;

import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.common.sound.FileUtils;

/**
 * Sends the crash traces that CrashHandler saved to the server's app-error report, one report per
 * file, with the tag "log".
 */
public class LogUploader {
    private static final String LOG_DIR = Environment.getExternalStorageDirectory().getPath() + "/lark/log/";

    public static void upload() {
        new Thread(() -> {
            File[] files = new File(LOG_DIR).listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                byte[] bytes = FileUtils.readFileBytes(file.getPath());
                if (bytes != null) {
                    HttpRequest.reportError("log", new String(bytes, StandardCharsets.UTF_8), null);
                }
            }
        }).start();
    }
}

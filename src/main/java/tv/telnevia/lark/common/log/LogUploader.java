package tv.telnevia.lark.common.log;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.model.ResultData;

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
                try {
                    send(readText(file));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static String readText(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void send(String text) {
        new HttpRequest.Builder()
                .setUrl(ApiUrls.reportAppError)
                .addParam("tag", "log")
                .addParam("msg", text)
                .setParseRaw(false)
                .build()
                .postJson(new ApiCallback<ResultData<Object>>() {
                    @Override
                    public void onSuccess(ResultData<Object> body, String raw, int code) {
                    }

                    @Override
                    public void onError(int code, String error) {
                    }
                });
    }
}

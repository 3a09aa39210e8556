/*
 * Plain file helpers: read a whole file into bytes, hex-encode bytes, and copy one file to
 * another, plus fixed paths under external storage.
 */
package tv.telnevia.lark.common.sound;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    /**
     * Computed once, when the class loads.
     */
    public static String appDir = Environment.getExternalStorageDirectory()
            + "/ingbaobeiAgent";

    public static String dbPath = appDir + "/agentClientDB.db";

    public static byte[] readFileBytes(String path) {
        // try-with-resources closes the stream on every path. On an IOException the message is
        // logged and null is returned.
        try (InputStream is = new FileInputStream(path)) {
            ByteArrayOutputStream baops = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                baops.write(buffer, 0, count);
            }
            baops.close();
            return baops.toByteArray();
        } catch (IOException e) {
            String result = e.getMessage();
            Log.i("FileTest", result);
            return null;
        }
    }

    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder("");

        // Null or empty input returns null, not an empty string.
        if (b != null && b.length > 0) {
            for (int i = 0; i < b.length; i++) {
                // Masking with 0xff gives 0 to 255, so negative bytes don't print as ffffff.
                // Single digits are zero-padded, so 0x0a becomes 0a.
                int value = b[i] & 0xff;
                String temp = Integer.toHexString(value);
                if (temp.length() < 2) {
                    sb.append(0);
                }
                sb.append(temp);
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Creates or overwrites the destination file. Read or write errors reach the caller after the
     * finally block has closed the streams.
     */
    public static void copyFile(String srcFileName, String destFileName)
            throws Exception {

        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(srcFileName);
            fos = new FileOutputStream(destFileName);

            byte[] buf = new byte[4096];
            int length = 0;

            while ((length = fis.read(buf)) != -1) {
                fos.write(buf, 0, length);
            }
        }
        finally {
            if (fis != null) fis.close();
            if (fos != null) fos.close();
        }
    }
}

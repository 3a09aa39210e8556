/*
 * Computes a file's MD5 digest by streaming it through MessageDigest in 4 KB reads and returns it
 * as lowercase hex.
 */
package tv.telnevia.lark.common.sound;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public final class Md5Utils {

    /**
     * A null file returns null. Any read or digest failure is printed and yields the empty string,
     * because toHex then receives a null digest.
     */
    public static String computeFileMd5(File file) {
        if (file == null)
            return null;

        byte[] digest = null;

        int calculateBufferSize = 4096;
        byte[] buffer = new byte[calculateBufferSize];
        int readLength = 0;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            while ((readLength = fis.read(buffer)) > 0)
                md5.update(buffer, 0, readLength);
            digest = md5.digest();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
            }
        }
        return toHex(digest);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++)
                sb.append(Integer.toString((bytes[i] & 0x000000ff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }
}

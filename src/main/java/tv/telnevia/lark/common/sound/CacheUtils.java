package tv.telnevia.lark.common.sound;

import java.io.File;
import java.util.Locale;

/**
 * Sizes and clears cache directories.
 */
public class CacheUtils {

    /**
     * Deletes everything below dirPath and the directory itself.
     */
    public static void deleteDirectory(String dirPath) {
        delete(new File(dirPath));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Total size in bytes of the files below dir.
     */
    public static long getDirSize(File dir) {
        long size = 0;
        File[] children = dir.listFiles();
        if (children == null) {
            return dir.length();
        }
        for (File child : children) {
            size += child.isDirectory() ? getDirSize(child) : child.length();
        }
        return size;
    }

    /**
     * Bytes as text, e.g. 0 gives "0KB" and 1572864 gives "1.50MB".
     */
    public static String formatSize(double size) {
        double kb = size / 1024;
        if (kb < 1) {
            return "0KB";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", gb);
    }
}

/*
 * Counts processor cores by listing the kernel's per-core entries in the CPU sysfs directory. If
 * the listing fails it returns 1, and that includes listFiles returning null, which throws here
 * and is caught.
 */
package tv.telnevia.lark.common.sound;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class CpuInfo {
    private static String cpuName = "unknown";
	private static boolean cpuInfoLoaded = false;

	public static int getCpuCount() {
		try {
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new CpuFileFilter());
			return files.length;
		} catch (Exception e) {
			return 1;
		}
	}

	private static class CpuFileFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			// Pattern.matches needs the whole name to match, so only cpu followed by a single
			// digit counts, and siblings such as cpufreq are skipped.
			if (Pattern.matches("cpu[0-9]", pathname.getName())) {
				return true;
			}
			return false;
		}
	}
}

/*
 * Installs itself as the process-wide handler for uncaught exceptions, writes a trace file with
 * app and device details to external storage, then passes the exception on. init must run before
 * any crash, because it saves the previous default handler and the application context that the
 * report needs. On a crash, uncaughtException writes the dump, prints the trace, and hands off to
 * the saved handler, or kills the process if there was none.
 */
package tv.telnevia.lark.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /** sdcard上的log目录 */
    private static final String LOG_DIR = Environment.getExternalStorageDirectory()
            .getPath() + "/lark/log/";

    private static CrashHandler instance = new CrashHandler();

    private Context context;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {}

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The application context is stored instead of the given one, so the singleton keeps no
        // reference to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            dumpCrashInfo(ex);
            collectCrashInfo(ex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ex.printStackTrace();

        // Handing off comes last because the system default handler normally ends the process, so
        // the file must already be written.
        handleDefault(thread, ex);
    }

    /**
     * 调用系统的默认处理方法
     */
    private void handleDefault(Thread thread, Throwable throwable) {
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            System.gc();
        }
    }

    /**
     * Log DUMP CRASH DATA 收集错误信息并保存
     */
    private void dumpCrashInfo(Throwable ex) throws IOException {
        // Without mounted external storage no file is written, and the crash is only passed on.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.w("CrashHandler", "sdcard unmounted,skip dump exception");
            return;
        }

        File dir = new File(LOG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        long current = System.currentTimeMillis();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(current));
        // The name is "crash" plus the formatted time plus ".trace", so two crashes within the
        // same second map to one file, and FileWriter overwrites the earlier one.
        File file = new File(LOG_DIR + "crash" + time + ".trace");
        try {
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            pw.println(time);
            writeSystemInfo(pw);
            pw.println();
            ex.printStackTrace(pw);
            pw.close();
        } catch (Exception e) {
            Log.e("CrashHandler", "dump crash info failed");
        }

    }

    /**
     * 写系统信息
     */
    private void writeSystemInfo(PrintWriter pw) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        pw.print("App Version: ");
        pw.print(pi.versionName);
        pw.print('_');
        pw.println(pi.versionCode);

        pw.print("OS Version: ");
        pw.print(Build.VERSION.RELEASE);
        pw.print("_");
        pw.println(Build.VERSION.SDK_INT);

        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER);

        pw.print("Model: ");
        pw.println(Build.MODEL);

        pw.print("CPU ABI: ");
        pw.println(Build.CPU_ABI);
    }

    private void collectCrashInfo(Throwable ex) {

    }
}

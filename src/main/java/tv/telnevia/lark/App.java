/*
 * Sets up process-wide state when the application is created. It stores itself as the static
 * instance, copies the API and ACR hosts from string resources, then starts image loading, the
 * crash handler, the downloader, the IM client and the share SDK in that order. Static helpers put
 * work on the main thread through one handler. Two activity references, set by callers, answer
 * which screen is on top.
 */
package tv.telnevia.lark;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.liulishuo.filedownloader.FileDownloader;

import tv.telnevia.lark.common.sound.FrescoConfig;
import tv.telnevia.lark.im.RongInitializer;
import tv.telnevia.lark.share.ShareUtils;
import tv.telnevia.lark.util.CrashHandler;

/**
 * The application: its context, a main-thread handler, the tracked activities and the server
 * addresses, read from resources before anything loads ApiUrls.
 */
public class App extends Application {

    public static String apiHost;
    public static String baseUrl;
    public static String acrHost;
    public static String acrAccessKey;
    public static String acrAccessSecret;

    private static App instance;
    /**
     * Bound to the main looper when the class loads, so anything posted here runs on the main
     * thread whichever thread posts it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static AppCompatActivity currentActivity;
    private static Activity resumedActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getAppContext and getContext return null.
        instance = this;
        apiHost = getString(R.string.api_host);
        // baseUrl starts as the same value as apiHost.
        baseUrl = apiHost;
        acrHost = getString(R.string.acr_host);
        Fresco.initialize(this, FrescoConfig.getImagePipeline(this));
        CrashHandler.getInstance().init(this);
        FileDownloader.setup(this);
        RongInitializer.init(this);
        ShareUtils.initSdk();
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs at once and finishes before this returns; from any
        // other thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnMain(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        runOnMain(runnable);
    }

    public static void post(Runnable runnable) {
        // Always queued, even from the main thread, so it runs after the current message finishes.
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void runDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    public static void removeCallback(Runnable runnable) {
        removeCallbacks(runnable);
    }

    public static void setCurrentActivity(AppCompatActivity activity) {
        currentActivity = activity;
    }

    public static AppCompatActivity getCurrentActivity() {
        return currentActivity;
    }

    public static void setResumedActivity(Activity activity) {
        resumedActivity = activity;
    }

    public static void clearResumedActivity() {
        // With no resumed activity, getTopActivity falls back to currentActivity.
        resumedActivity = null;
    }

    /**
     * The resumed activity, or else the one created last.
     */
    public static AppCompatActivity getTopActivity() {
        // A resumed activity that is not an AppCompatActivity is skipped as well; currentActivity
        // is returned instead and may be null.
        return resumedActivity instanceof AppCompatActivity ? (AppCompatActivity) resumedActivity : currentActivity;
    }
}

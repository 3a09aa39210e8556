/*
 * Downloads question audio into a fixed folder on external storage and tells whether a URL's file
 * is already there. A URL maps to the path audioDir plus the URL's last path segment, so
 * isDownloaded, downloadAudio and callers that build the same path agree on where a file lives.
 * downloadAudio keeps a static map from URL to task id for downloads in flight. A second call for
 * the same URL returns the stored id instead of starting another task. The listener removes the
 * entry when the task completes or fails, so a later call can start over.
 */
package tv.telnevia.lark.game.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.HashMap;

import tv.telnevia.lark.App;
import tv.telnevia.lark.common.sound.Logger;

public class MusicDownloader {
    /**
     * Files land in a "lark/.audio" folder under the external storage root; GameRoomManager builds
     * the same path to play a cached file.
     */
    public static final String         audioDir      = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "lark/.audio";
    public static       File           downloadDir   = App.getContext().getDir("download", Context.MODE_PRIVATE);
    /**
     * Created lazily on the first non-empty downloadAudio call; holds only downloads started here
     * that have not yet completed or failed.
     */
    private static      HashMap<String, Integer> progressCache;

    public static boolean isDownloaded(String url){
        // The segment keeps its leading separator, so a URL ending ".../songs/a.mp3" gives
        // "/a.mp3" and the path becomes audioDir + "/a.mp3".
        String fileName = url.substring(url.lastIndexOf(File.separator));
        String pathname = audioDir + fileName;
        File download  = new File(pathname);
        return download.exists();
    }

    public static int downloadAudio(String url) {
        if(TextUtils.isEmpty(url)){
            // An empty or null URL starts nothing, and the caller gets 0 instead of a task id.
            return 0;
        }
        // 缓存 url 对应的下载 id，避免同一 url 重复下载
        if(progressCache == null){
            progressCache = new HashMap<>();
        }
        int id = 0;
        if (progressCache.containsKey(url)) {
            id = progressCache.get(url);
        }
        // Only a positive stored id counts as in flight; for example a URL still downloading as id
        // 7 returns 7 without creating a second task.
        if(id > 0){
            return id;
        }

        final String fileName = url.substring(url.lastIndexOf(File.separator));
        String pathname = audioDir + fileName;
        // The second setPath argument false makes the path a file rather than a directory; the
        // next two settings limit progress callbacks to at most 300 and speed updates to one per
        // 400 ms.
        BaseDownloadTask task = FileDownloader.getImpl().create(url)
                .setPath(pathname, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                        super.blockComplete(task);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        // The throwable may be null, so the log line then omits it.
                        if(e!=null) {
                            Logger.logDebug("GameDownloadUtils","error:" + fileName + "," + e.toString());
                        }else{
                            Logger.logDebug("GameDownloadUtils","error:" + fileName );
                        }
                        // Dropping the entry lets the next downloadAudio call for this URL start a
                        // fresh task instead of returning the failed id.
                        if(progressCache != null){
                            progressCache.remove(url);
                        }
                    }


                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Logger.logDebug("GameDownloadUtils","pending:" + fileName + "，totalBytes:" + totalBytes);
                        super.pending(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        Logger.logDebug("GameDownloadUtils","connected:" + fileName);
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // A paused task keeps its cache entry, so later calls still get its id
                        // rather than starting it again.
                        Logger.logDebug("GameDownloadUtils","paused:" + fileName);
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Logger.logDebug("GameDownloadUtils","completed:" + fileName);
                        super.completed(task);
                        // Completion clears the entry; later calls are expected to check
                        // isDownloaded first, as cacheQuestionAudio does.
                        if(progressCache != null){
                            progressCache.remove(url);
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                    }
                });
        // start() returns the task id, which is stored under the URL at once so a repeat call
        // before any callback sees it.
        id = task.start();
        progressCache.put(url, id);
        return id;
    }
}

/*
 * Downloads one URL through a single-task FileDownloader queue set with one automatic retry. The
 * file is saved under the URL's last path segment, either in the given directory or in a default
 * picture directory. Only completion and progress reach the optional callback, with progress as a
 * percentage of 100; error, pause, pending and warn events do nothing.
 */
package com.garvotec.eggplant.helper;

import androidx.annotation.Nullable;

import com.github.ielse.imagewatcher.FileHelper;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.FileDownloadQueueSet;

import java.util.ArrayList;
import java.util.List;

public class DownloadHelper {

    public static void download(String url, @Nullable DownloadCallback callback) {
        download(url, callback, null);
    }

    public static void download(String url, @Nullable final DownloadCallback callback, @Nullable String targetPath) {
        FileDownloadQueueSet queueSet = new FileDownloadQueueSet(new FileDownloadListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                if (callback != null) {
                    callback.onFinished();
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Without a known length (totalBytes 0 or -1) no percentage is reported.
                if (callback != null && totalBytes > 0) {
                    // Sends a percentage against a fixed total of 100: 512 of 2048 bytes gives 25.
                    callback.onProgress((int)(soFarBytes*1.0f/totalBytes*100f), 100);
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        });

        List tasks = new ArrayList<>();
        tasks.add(FileDownloader.getImpl().create(url).setTag(url).setPath(buildFilePath(url, targetPath)));
        // Must be set before start so that the one retry applies to this task.
        queueSet.setAutoRetryTimes(1);
        queueSet.downloadTogether(tasks);
        queueSet.start();
    }

    /**
     * The substring keeps the leading "/", so no separator is added: directory "/sdcard/x" and a
     * URL ending in "/img/cat.jpg" give "/sdcard/x/cat.jpg".
     */
    public static String buildFilePath(String url, @Nullable String targetPath) {
        return (targetPath==null ? FileHelper.getPictureDir("qhmh") : targetPath) +
                url.substring(url.lastIndexOf('/'));
    }

    public interface DownloadCallback {
        void onProgress(int current, int total);
        void onFinished();
    }
}

package com.garvotec.eggplant.helper;

import androidx.annotation.Nullable;

import com.github.ielse.imagewatcher.FileHelper;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.a;
import com.liulishuo.filedownloader.e;

import java.util.ArrayList;
import java.util.List;

public class DownloadHelper {

    public static void download(String url, @Nullable DownloadCallback callback) {
        download(url, callback, null);
    }

    public static void download(String url, @Nullable final DownloadCallback callback, @Nullable String targetPath) {
        e queueSet = new e(new FileDownloadListener() {
            @Override
            protected void a(a task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void c(a task, int soFarBytes, int totalBytes) {
                if (callback != null) {
                    callback.onProgress((int)(soFarBytes*1.0f/totalBytes*100f), 100);
                }
            }

            @Override
            protected void a(a task) {
                if (callback != null) {
                    callback.onFinished();
                }
            }

            @Override
            protected void b(a task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void a(a task, Throwable e) {

            }

            @Override
            protected void d(a task) {

            }

            @Override
            protected void b(a task) {

            }

            @Override
            protected void a(a task, String etag, boolean isContinue, int soFarBytes,
                                     int totalBytes) {

            }

            @Override
            protected void a(final a task, final Throwable ex, final int retryingTimes, final
            int soFarBytes) {

            }

            // 未实现的抽象方法
            protected void completed(BaseDownloadTask task) {
                throw new AbstractMethodError();
            }

            protected void error(BaseDownloadTask task, Throwable e) {
                throw new AbstractMethodError();
            }

            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                throw new AbstractMethodError();
            }

            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                throw new AbstractMethodError();
            }

            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                throw new AbstractMethodError();
            }

            protected void warn(BaseDownloadTask task) {
                throw new AbstractMethodError();
            }
        });

        List tasks = new ArrayList<>();
        tasks.add(FileDownloader.m().a(url).a(url).b(buildFilePath(url, targetPath)));
        queueSet.a(1);
        queueSet.b(tasks);
        queueSet.d();
    }

    public static String buildFilePath(String url, @Nullable String targetPath) {
        return (targetPath==null ? FileHelper.a("qhmh") : targetPath) +
                url.substring(url.lastIndexOf('/'));
    }

    public interface DownloadCallback {
        void onProgress(int current, int total);
        void onFinished();
    }
}

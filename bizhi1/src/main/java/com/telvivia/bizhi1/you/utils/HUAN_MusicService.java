/*
 * Plays the chapters of a book as audio in a bound service, either through an Android MediaPlayer
 * or through a hidden WebView page driven by JavaScript functions, and reports state to a single
 * registered listener. Clients bind through MyBinder, call onStartCommand first (it creates both
 * players and starts the ticker thread), then load, which merges the book map and passes control
 * to loadChapter; that either plays a local file or requests a source and hands it to start or
 * startH5Player. The active backend is chosen only by the WebView's alpha: at 1 every control
 * method talks to the page, otherwise to the MediaPlayer. A once-per-second background thread
 * enforces the sleep timer, saves the listening history and pushes progress. Headset and
 * media-button broadcasts reach the same control methods through a static handler.
 */
package com.telvivia.bizhi1.you.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.activity.HUAN_PublicActivity;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.telvivia.bizhi1.pub.utils.HUAN_BookMark;
import com.telvivia.bizhi1.pub.utils.HUAN_Config;
import com.telvivia.bizhi1.you.activity.HUAN_YouPlayerActivity;
import com.example.guard.HUAN_ABC;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_DataRequest;
import com.example.guard.HUAN_F;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HUAN_MusicService extends Service {

    /**
     * Created lazily in onStartCommand, so it is null before the first start command and again
     * after onDestroy releases it.
     */
    MediaPlayer mediaPlayer;
    /**
     * Start offset in milliseconds, applied once when playback becomes ready and then reset to 0.
     * The MediaPlayer path applies it in onPrepared; the H5 path applies it in the polling timer
     * once the page reports a duration.
     */
    private int begin;
    public void setBegin(int begin) {
        this.begin = begin;
    }

    /**
     * The speed the caller last requested, null until setPlayerSpeed runs. start and
     * onPageFinished reapply it to each new source.
     */
    private Float speed;
    public Float getSpeed() {
        return speed;
    }
    /**
     * Merged book map: fields cached on disk, overridden by those passed to setBookDic.
     */
    private Map bookDic;
    /**
     * Merged chapter map: cached chapter file fields, overridden by the caller's map. It may also
     * carry h5Version before a request.
     */
    private Map chapterDic;
    private HUAN_Config config;
    private HUAN_DataRequest dataRequest;

    public HUAN_MusicService() {
        Log.e("service","new HUAN_MusicService");
    }

    /**
     * False while a source is being requested or prepared. In that state getCurrentPosition and
     * getDuration return 0, and MediaPlayer play, pause and seek calls do nothing.
     */
    boolean isInitFinished = false;

    /**
     * Returns the service instance itself, so a client in the same process calls its public
     * methods directly.
     */
    public final IBinder binder = new MyBinder();
    public class MyBinder extends Binder {
        public HUAN_MusicService getService() {
            Log.e("service","getService");
            return HUAN_MusicService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.e("service","onBind");
        return binder;
    }

    private AudioManager mAudioManager; // 音频管理
    private ComponentName rec; // 接收组件
    private BroadcastReceiver receiver; // 广播
    private Thread timeThread; // 定时停止与进度更新线程
    Handler mainHandler; // 主线程handler

    /**
     * Registers for media buttons and headset plugging and builds the ticker thread. The thread is
     * only started in onStartCommand, because it reads the WebView and player created there.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        config = HUAN_Config.createConfig(this);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        rec = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
        mAudioManager.registerMediaButtonEventReceiver(rec);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        receiver = new MediaButtonReceiver();
        // ACTION_HEADSET_PLUG is only delivered to receivers registered in code, so this receiver
        // is needed alongside the component registered above.
        registerReceiver(receiver, filter);

        mainHandler = new Handler(Looper.getMainLooper());
        timeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopThread) {
                    // Sleep timer by time: stopPlaytime is a count of playing seconds. For
                    // example, config.stopPlayTime 1800 pauses playback after 1800 ticks in which
                    // something was playing. The pause runs on the main thread because it touches
                    // the WebView.
                    if (stopPlaytime > 0 && curPlaytime == stopPlaytime && isPlaying()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                playOrPause(); // stop
                                if (listener != null) listener.showTimeDialog(true);
                            }
                        });
                        // Clearing the config makes the next check below set stopPlaytime back to
                        // -1 and curPlaytime to 0, so the timer fires only once.
                        config.stopPlayTime = -1;
                        config.stopPlayChapter = -1;
                    }
                    // A new value written to config by the UI restarts the count from zero, for
                    // both the time limit and the chapter limit.
                    if (config.stopPlayTime != stopPlaytime) {
                        stopPlaytime = config.stopPlayTime;
                        curPlaytime = 0;
                    }
                    if (config.stopPlayChapter != stopPlayChapter) {
                        stopPlayChapter = config.stopPlayChapter;
                        curPlayChapter = 0;
                    }
                    // A one-second tick. curPlaytime only grows while playing, so paused time is
                    // not counted toward the sleep timer.
                    try { Thread.sleep(1000); } catch (InterruptedException e) { }

                    if (isPlaying()) {
                        curPlaytime++;

                        final int curTime = getCurrentPosition(), totalTime = getDuration();
                        // Saves history when the whole-second position is a multiple of 3. For
                        // example, 6.4 s gives 6 % 3 == 0 and saves, while 7.x does not. Nothing
                        // is saved while the duration is still 0.
                        if ((curTime/1000)%3 == 0 && totalTime > 0) {
                            // Saved on the main thread, where loadChapter replaces the maps it reads.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setHistoryBookMark();
                                }
                            });
                        }

                        // The listener is checked again inside the runnable because it can be
                        // replaced or cleared before the posted code runs.
                        if (listener != null) mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.showProgressUI(curTime, totalTime);
                                }
                            }
                        });
                    }
                }
            }
        });

        Log.e("service","My Service Create");
    }

    /**
     * Can run several times: the players and WebView are only built when missing, but
     * headsetHandler is replaced on every call and bound to the calling thread's looper.
     */
    @Override
    public int onStartCommand(Intent intent,int flags,int startId){
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    isInitFinished = true;

                    // A stored offset is applied before start, so resumed playback begins at the
                    // saved position. Clearing it keeps later prepares from seeking again.
                    if (begin != 0) {
                        seekTo(begin);
                        begin = 0;
                    }
                    mediaPlayer.start();

                    if (listener != null) listener.onRequestFinished();
                    if (listener != null) listener.onStart(true);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (listener != null) listener.onError(what, ""+extra);
                    // Returning false makes MediaPlayer also call the completion listener, so an
                    // error goes through end() and may auto-advance to the next chapter.
                    return false;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    end();
                }
            });
        }

        // The page player needs a WebView attached to a window. It is built on the root activity's
        // context and added to that activity's selfview, so HUAN_D.rootActivity must be a
        // HUAN_PublicActivity when this runs.
        if (h5PlayerWebView == null) {
            h5PlayerWebView = new WebView(HUAN_D.rootActivity);
            FrameLayout.LayoutParams params = HUAN_D.FRAME(0, HUAN_D.HEIGHT_SCREEN(), HUAN_D.WIDTH_SCREEN(), HUAN_D.HEIGHT_SCREEN());
            ((HUAN_PublicActivity) HUAN_D.rootActivity).selfview.addView(h5PlayerWebView, params);

            WebSettings webSettings = h5PlayerWebView.getSettings();
            // The player page runs script, uses DOM storage, may fetch http media from an https
            // page and must autoplay without a tap.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            h5PlayerWebView.setWebViewClient(new WebViewClient() {
                @Nullable
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    // Logs every requested URL except inline data: URLs, which are the loaded page
                    // itself.
                    if (!url.startsWith("data:")) HUAN_F.log("RequestUrl:" + url);

                    return super.shouldInterceptRequest(view, request);
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Keeps navigation inside this WebView: http(s) links load here, and returning
                    // true blocks every other scheme.
                    if (url.startsWith("http")) view.loadUrl(url);
                    return true;
                }
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Only acts in H5 mode. resetH5Player's blank page also finishes loading, but
                    // by then alpha is 0, so it is ignored.
                    if (h5PlayerWebView.getAlpha() == 1) { // H5播放
                        isInitFinished = true;
                        // Passes the source to the page's setSrc function inside a single-quoted
                        // JavaScript string literal.
                        h5PlayerWebView.evaluateJavascript(String.format("setSrc('%s')", src), null);

                        // begin is kept until the page reports its duration (timerH5Player), since
                        // seekTo rejects a position past the duration, which is 0 or stale here.
                        if (speed != null) setPlayerSpeed(speed);

                        if (listener != null) listener.onStart(true);
                        // Starts the one-second polling that feeds position, duration and state
                        // back from the page.
                        timerH5Player();
                    }
                }
            });
        }

        // The isAlive check keeps repeated start commands from starting the same thread twice.
        if (!timeThread.isAlive()) timeThread.start();

        headsetHandler = new MyHandler();
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e("service","My Service onDestroy");

        stopForeground(true);
        // Cancels a pending source request first, so its callback no longer tries to start a
        // player that is being released.
        if (dataRequest != null) { dataRequest.cancel(); dataRequest = null; }
        if (mediaPlayer != null) { mediaPlayer.release(); mediaPlayer = null; }
        if (silentPlayer != null) { silentPlayer.release(); silentPlayer = null; }
        if (h5PlayerWebView != null) resetH5Player();
        // The ticker loop sees this flag after its current sleep and exits. The flag is volatile
        // so that thread sees the write.
        stopThread = true;
        // Clearing the static handler makes later broadcasts and click timers drop their messages.
        headsetHandler = null;
        mAudioManager.unregisterMediaButtonEventReceiver(rec);
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /// 设置最近播放记录
    public void setHistoryBookMark() {
        // Records the current book at the front of the history file. Any older entry for the same
        // book ID is removed first, and the list is capped at 100 entries.
        if (bookDic == null) return;

        String bookName = HUAN_F.getStr(bookDic,"title");
        String bookID = HUAN_F.getStr(bookDic,"ID");
        String chapterName = HUAN_F.getStr(chapterDic,"chapterTitle");
        String chapterID = HUAN_F.getStr(chapterDic,"chapterID");

        String brief = HUAN_F.getStr(bookDic,"brief");
        // desc is at most the first 20 characters of the brief. A brief of 8 characters is kept
        // whole.
        int desLen = Math.min(20, HUAN_F.len(brief));
        String desc = brief.substring(0, desLen);

        HUAN_BookMark bookMark = new HUAN_BookMark();
        bookMark.setBookID(bookID);
        bookMark.setBookName(bookName);
        bookMark.setChapterID(chapterID);
        bookMark.setChapterName(chapterName);
        bookMark.setDesc(desc);
        // The position is 0 while the source is still loading, because getCurrentPosition returns
        // 0 then.
        bookMark.setBegin(getCurrentPosition()); // 记录播放位置
        Gson gson = new Gson();
        String kXiaoBookmarkStr = gson.toJson(bookMark);

        Map dic = new HashMap();
        dic.putAll(HUAN_DataRequest.filterBookDic(bookDic));
        dic.put("kXiaoBookmarkStr", kXiaoBookmarkStr);

        String file = "FILE_XIAO_readedArrDic.json";
        Map readed = HUAN_F.toMap(HUAN_F.read(file));
        List bookArr = HUAN_F.getList(readed,"bookArr");
        Iterator iterator = bookArr.iterator();
        // Removes every entry for this book ID, so the book appears once and at the front after
        // add(0, ...).
        while (iterator.hasNext()) {
            String entryID = HUAN_F.getStr((Map) iterator.next(),"ID");
            if (bookMark.getBookID().equals(entryID)) {
                iterator.remove();
            }
        }
        bookArr.add(0, dic);
        // At most one entry is added per call, so removing the last one brings 101 entries back to
        // 100.
        if (HUAN_F.len(bookArr) > 100)
            bookArr.remove(HUAN_F.len(bookArr)-1);
        readed.put("bookArr",bookArr);
        HUAN_F.write(file,readed);
    }

    /**
     * Merges the book's cached file with the passed map; the passed keys win. It must run before
     * loadChapter, which reads the book ID and partArr from bookDic.
     */
    public void setBookDic(Map bookDic) {
        String bookDicFile = String.format("FILE_%s_bookDic.json", HUAN_F.getStr(bookDic,"ID"));
        final Map tmpBookDic = HUAN_F.toMap(HUAN_F.read(bookDicFile));
        this.bookDic = new HashMap();
        if (tmpBookDic != null) this.bookDic.putAll(tmpBookDic);
        this.bookDic.putAll(bookDic);
    }

    public void loadChapter(Map chapterDic) {
        // A different chapter ID resets both players. For the same chapter the players are kept,
        // and start or startH5Player then see the same source and resume instead of reloading.
        if (!HUAN_F.getStr(chapterDic,"chapterID").equals(HUAN_F.getStr(this.chapterDic,"chapterID"))) {
            resetH5Player();
            mediaPlayer.reset();
        }

        String bookFolder = HUAN_F.getStr(bookDic,"ID");
        String chapterDicFile = String.format("FILE_ChapterArr_%s/FILE_Chapter_%s_Dic.json", bookFolder, HUAN_F.getStr(chapterDic,"chapterID"));
        final Map tmpChapterDic = HUAN_F.toMap(HUAN_F.read(chapterDicFile));
        this.chapterDic = new HashMap();
        this.chapterDic.putAll(tmpChapterDic);
        this.chapterDic.putAll(chapterDic);

        // 从本地读取播放地址，否则请求
        String readedFile = String.format("FILE_%s_finishedDic.json", bookFolder);
        // A chapter is played from its local mp3 when the book's finished map has 1 under its
        // chapter ID, or when the book has UploadBook set to 1.
        int isReaded = HUAN_F.getInt(HUAN_F.toMap(HUAN_F.read(readedFile)), HUAN_F.getStr(this.chapterDic,"chapterID"));
        int uploadBook = HUAN_F.getInt(bookDic,"UploadBook");
        if (isReaded == 1 || uploadBook == 1) {
            // 本地资源
            String file = String.format("FILE_SrcArr_%s/FILE_%s.mp3", bookFolder, HUAN_F.getStr(this.chapterDic,"chapterID"));
            final String tmpSrc = HUAN_F.getFilePath(file);
            start(tmpSrc);

        }
        else {
            // For the remote path, any older request is cancelled so only the latest chapter's
            // response starts playback.
            isInitFinished = false;
            if (dataRequest != null) { dataRequest.cancel(); dataRequest = null; }
            dataRequest = new HUAN_DataRequest();
            dataRequest.delegate = new HUAN_DataRequest.DataRequestDelegate() {
                @Override
                public void finishedBlock(Map resultDic) {
                    if (listener != null) listener.onRequestFinished();
                    // Only the first entry of chapterSrcArr is played. An empty list reports error
                    // code 2 to the listener.
                    List arr = HUAN_F.getList(resultDic,"chapterSrcArr");
                    if (HUAN_F.len(arr) > 0) {
                        String tmpSrc = HUAN_F.getStr(arr, 0);
                        System.out.println("\u64ad\u653e:" + tmpSrc);

                        // A non-empty h5Dic in the response selects the WebView player, otherwise
                        // the MediaPlayer. The page HTML is stored only when the response carries
                        // htmlOrUrl, so a response without it reuses the previously stored page.
                        Map tempDic = HUAN_F.getMap(resultDic, "h5Dic");
                        if (HUAN_F.len(HUAN_F.getStr(tempDic, "htmlOrUrl")) > 0) {
                            HUAN_F.write("FILE_YOU_h5Player.json", tempDic);
                        }

                        String htmlOrUrl = HUAN_F.getStr(HUAN_F.toMap(HUAN_F.read("FILE_YOU_h5Player.json")), "htmlOrUrl");
                        if (HUAN_F.len(tempDic) > 0) {
                            // With no stored page at all, the bundled Player.html is read and
                            // stored as the page for later chapters.
                            if (HUAN_F.len(htmlOrUrl) == 0) {
                                htmlOrUrl = HUAN_F.toString(HUAN_F.read("/assets/Player.html"));
                                tempDic.put("htmlOrUrl", htmlOrUrl);
                                HUAN_F.write("FILE_YOU_h5Player.json", tempDic);
                            }

                            startH5Player(tmpSrc, htmlOrUrl);
                        } else {
                            start(tmpSrc);
                        }

                        // Caches the response under the chapter ID it reports, the same path
                        // loadChapter reads the chapter map from.
                        String savePath = String.format("FILE_ChapterArr_%s/FILE_Chapter_%s_Dic.json", HUAN_F.getStr(bookDic,"ID"), HUAN_F.getStr(resultDic, "chapterID"));
                        HUAN_F.write(savePath, resultDic);
                    } else {
                        if (listener != null) listener.onError(2, "\u7f51\u7edc\u9519\u8bef");
                        // Clearing src means the next start call is never mistaken for resuming
                        // the failed source.
                        src = "";
                    }
                }
            };
            if (listener != null) listener.onRequestStart();

            // The h5Version is sent as empty unless a page is already stored, in which case the
            // stored page's version is sent.
            String h5Version = "";
            Map h5Dic = HUAN_F.toMap(HUAN_F.read("FILE_YOU_h5Player.json"));
            if (HUAN_F.len(HUAN_F.getStr(h5Dic,"htmlOrUrl")) > 0) {
                h5Version = HUAN_F.getStr(h5Dic,"h5Version");
            }
            this.chapterDic.put("h5Version", h5Version);
            dataRequest.getYouChapter(bookDic, this.chapterDic);
        }

        // After each chapter load, the service is moved to the foreground with a notification that
        // reopens the player screen for this book and chapter. On Android O and later the channel
        // has to exist before it can be used.
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("channelId","channelName", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(null, null);
            nm.createNotificationChannel(notificationChannel);
        }
        Intent intent = new Intent(this, HUAN_YouPlayerActivity.class);
        intent.putExtra("ID", HUAN_F.getStr(this.bookDic,"ID"));
        intent.putExtra("chapterDicString", HUAN_F.toJsonStr(this.chapterDic));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT replaces the previous PendingIntent, so the extras always match the
        // latest chapter.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.appicon)
                .setContentTitle(String.format("%s  %s  %s", HUAN_ABC.shared().displayName, HUAN_AbStrUtil.l10n(HUAN_F.getStr(this.bookDic,"title")), HUAN_AbStrUtil.l10n(HUAN_F.getStr(this.chapterDic,"chapterTitle"))))
                .setContentText(HUAN_AbStrUtil.l10n("\u70b9\u51fb\u8fdb\u5165\u64ad\u653e\u754c\u9762"))
                .setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("channelId");
        }
        // The same id 1 on each call replaces the earlier notification instead of adding another.
        startForeground(1, builder.build());
    }

    // 完整的加载书籍和章节逻辑
    public void load(Map bookDic, Map chapter) {
        setBookDic(bookDic);
        loadChapter(chapter);
    }

    // 单曲播完
    void end(){
        curPlayChapter++;
        if (curPlayChapter == stopPlayChapter) {
            config.stopPlayChapter = -1;
            config.stopPlayTime = -1;
            if (listener != null) listener.onStart(false);
            if (listener != null) listener.showTimeDialog(false);
        } else if (config != null && config.getAutoPlayChapter()) {
            next(true);
        }
    }

    // 切换到下一章或上一章
    public void next(boolean isNext) {
        // Looks only at the first part's chapterArr. If the current chapter ID is not found, index
        // stays 0, so next moves to the second chapter and previous reports failure.
        List partArr = HUAN_F.getList(bookDic, "partArr");
        Map part0Dic = HUAN_F.getMap(partArr,0);
        List chapterArr = HUAN_F.getList(part0Dic,"chapterArr");

        int index = 0;
        for (int i=0; i<chapterArr.size(); i++) {
            Map dic = HUAN_F.getMap(chapterArr, i);
            String ID = HUAN_F.getStr(dic,"chapterID");
            String curID = HUAN_F.getStr(this.chapterDic,"chapterID");
            if (ID.equals(curID)) {
                index = i;
                break;
            }
        }

        // At either end of the list the listener gets success false and nothing loads. For
        // example, with 5 chapters and the current one at index 4, next(true) stops here.
        if (isNext && index+1 >= chapterArr.size()) {
            if (listener != null) listener.onMediaButtonNext(isNext, false, this.chapterDic);
            return;
        } else if (!isNext && index <= 0) {
            if (listener != null) listener.onMediaButtonNext(isNext, false, this.chapterDic);
            return;
        }

        index = isNext ? index+1 : index-1;
        Map nextChapter = HUAN_F.getMap(chapterArr, index);
        loadChapter(nextChapter);

        if (listener != null) listener.onMediaButtonNext(isNext, true, this.chapterDic);
    }

    // 非H5播放，使用系统播放器
    private String src = "";
    /**
     * Plays a file path or http URL on the MediaPlayer. Both the old and new source are cut at the
     * index HUAN_F.getIdx returns for "/" and 3, and any query string is removed, as
     * "/x/1.mp3?t=1" becomes "/x/1.mp3". If the results are equal, it resumes instead of
     * reloading.
     */
    public void start(String src) {
        Log.e("start",""+begin);
        int i = HUAN_F.getIdx(this.src, "/", 3);
        String startStr = i >= 0 ? this.src.substring(i).replaceAll("\\?.*","") : this.src;

        i = HUAN_F.getIdx(src, "/", 3);
        String endStr = i >= 0 ? src.substring(i).replaceAll("\\?.*","") : src;

        // On resume there is no prepare, so a stored begin offset is discarded rather than
        // applied.
        if (startStr.equals(endStr)) { // 继续播放
            isInitFinished = true;
            mediaPlayer.start();
            if (listener != null) listener.onStart(true);
            begin = 0;
            return;
        }
        this.src = src;

        // A new source switches back to the MediaPlayer backend by blanking the page and setting
        // alpha to 0, then resets the player before setDataSource, which needs the idle state.
        resetH5Player();
        mediaPlayer.reset();
        isInitFinished = false;
        try {
            // http sources go through a Uri with this context; anything else is treated as a file
            // path.
            if (src.startsWith("http")) { mediaPlayer.setDataSource(this, Uri.parse(src)); }
            else { mediaPlayer.setDataSource(src); }
            mediaPlayer.prepareAsync();

            if (listener != null) listener.onRequestStart();
            if (speed != null) setPlayerSpeed(speed);
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, "" + e.getMessage());
        }

    }

    // H5播放
    void resetH5Player() {
        // Blanks the page and sets alpha to 0, which switches every alpha check to the MediaPlayer
        // backend, and stops the polling timer.
        h5PlayerWebView.loadData("", "", "");
        h5PlayerWebView.setAlpha(0.0f);
        if (h5PlayerTimer != null) {
            h5PlayerTimer.cancel();
            h5PlayerTimer = null;
        }
    }

    WebView h5PlayerWebView;
    Timer h5PlayerTimer;
    /**
     * Both polled values are in milliseconds, converted from the page's whole seconds.
     * h5PlayerState holds the page's last state string with the quotes removed.
     */
    int h5PlayerCurrentTime;
    int h5PlayerDuration;
    String h5PlayerState;
    /**
     * Plays a source through the given page, using the same source comparison as start to decide
     * between resuming and reloading.
     */
    void startH5Player(String src, String htmlOrUrl) {
        Log.e("start",""+begin);
        int i = HUAN_F.getIdx(this.src, "/", 3);
        String startStr = i >= 0 ? this.src.substring(i).replaceAll("\\?.*","") : this.src;

        i = HUAN_F.getIdx(src, "/", 3);
        String endStr = i >= 0 ? src.substring(i).replaceAll("\\?.*","") : src;

        if (startStr.equals(endStr)) {
            // 继续播放
            isInitFinished = true;
            h5PlayerWebView.evaluateJavascript("play()", null);
            if (listener != null) listener.onStart(true);
            begin = 0;
            return;
        }

        this.src = src;
        resetH5Player();
        mediaPlayer.reset();
        isInitFinished = false;

        // Alpha is set to 1 right after loadData, so onPageFinished sees H5 mode and then passes
        // src to setSrc and starts polling.
        h5PlayerWebView.loadData(htmlOrUrl, "text/html;charset=UTF-8", null);
        h5PlayerWebView.setAlpha(1.0f);

        if (listener != null) listener.onRequestStart();

        try {
            // A looping silent asset plays on a separate MediaPlayer while the page plays. Any
            // failure here is only logged and does not stop page playback.
            if (silentPlayer == null) {
                silentPlayer = new MediaPlayer();
                silentPlayer.setLooping(true);
            }

            // 静音mp3位于assets/silent.mp3
            silentPlayer.reset();
            silentPlayer.setLooping(true); // reset clears looping
            AssetFileDescriptor fd = HUAN_D.rootApp.getAssets().openFd("silent.mp3");
            silentPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            silentPlayer.prepare();
            silentPlayer.start();
            fd.close();
        } catch (Exception e) {
            Log.e("silentPlayer",""+e.getMessage());
        }
    }

    /**
     * Creates at most one timer. Every second it runs three JavaScript getters on the UI thread
     * and stores the results. evaluateJavascript returns values as JSON, so a duration of "12"
     * becomes 12000 ms, and a state comes wrapped in quotes that are stripped.
     */
    private void timerH5Player() {
        if (h5PlayerTimer == null) {
            h5PlayerTimer = new Timer();
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Activity activity = (Activity) h5PlayerWebView.getContext();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A tick can already be queued when resetH5Player cancels and clears
                            // the timer, so the queued tick checks again and skips.
                            if (h5PlayerTimer == null) return;
                            h5PlayerWebView.evaluateJavascript("getCurrentTime()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    int old = h5PlayerCurrentTime;
                                    h5PlayerCurrentTime = HUAN_F.toInt(value)*1000;
                                    // The listener hears that loading finished each time the
                                    // position moves forward past 0.
                                    if (h5PlayerCurrentTime > 0 && h5PlayerCurrentTime > old) {
                                        if (listener != null) listener.onRequestFinished();
                                    }
                                }
                            });
                            h5PlayerWebView.evaluateJavascript("getDuration()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    h5PlayerDuration = HUAN_F.toInt(value)*1000;
                                    // The deferred start offset is applied once the page knows its
                                    // duration, because seekTo rejects a position beyond it.
                                    if (begin != 0 && h5PlayerDuration > 0) {
                                        seekTo(begin);
                                        begin = 0;
                                    }
                                }
                            });
                            h5PlayerWebView.evaluateJavascript("getAudioState()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    h5PlayerState = HUAN_F.toString(value).replace("\"", "");
                                    // The page is reset before end(), so a following loadChapter
                                    // or next starts from MediaPlayer mode with polling stopped.
                                    if ("onended".equals(h5PlayerState)) {
                                        resetH5Player();
                                        end();
                                    }
                                    if ("onwaiting".equals(h5PlayerState)) {
                                        if (listener != null) listener.onRequestStart();
                                    }
                                }
                            });
                        }
                    });
                }
            };
            h5PlayerTimer.schedule(task, 0, 1000);
        }
    }

    // H5播放时循环播放的静音播放器
    MediaPlayer silentPlayer;

    // 播放暂停
    public void playOrPause() {
        // Page playback is toggled without the isInitFinished check that the MediaPlayer branch
        // has.
        if (h5PlayerWebView.getAlpha() == 1) { // H5播放
            if (isPlaying()) {
                h5PlayerWebView.evaluateJavascript("pause()", null);
                if (listener != null) listener.onStart(false);
            } else {
                h5PlayerWebView.evaluateJavascript("play()", null);
                if (listener != null) listener.onStart(true);
            }
        } else {
            if (!isInitFinished) return;

            if (isPlaying()) {
                mediaPlayer.pause();
                if (listener != null) listener.onStart(false);
            } else {
                mediaPlayer.start();
                if (listener != null) listener.onStart(true);
            }
        }
    }

    // 是否在播放
    public boolean isPlaying() {
        // In H5 mode the result comes from the last polled state, so it can lag the page by up to
        // a second.
        if (h5PlayerWebView.getAlpha() == 1) { // H5播放
            if ("onplaying".equals(h5PlayerState)) {
                return true;
            }
            return false;
        } else {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        }
    }

    // 快进或快退
    public void fastForward(int offsetMsec, boolean isForward) {
        // The target is clamped to 0 through the duration. For example, at 10 s, going back 15000
        // ms gives 0.
        int position;
        if (isForward) {
            position = Math.min(getCurrentPosition()+offsetMsec, getDuration());
        } else {
            position = Math.max(getCurrentPosition()-offsetMsec, 0);
        }
        seekTo(position);
    }

    // 设置当前播放位置
    public void seekTo(int msec) {
        // Out-of-range positions are ignored. Before initialisation the duration is 0, so any
        // positive position is rejected. A paused player is started before seeking.
        if (msec > getDuration() || msec < 0) return;
        if (!isPlaying()) { playOrPause(); }
        if (h5PlayerWebView.getAlpha() == 1) { // H5播放
            // The page is sent whole seconds: 65400 ms becomes seekTo(65).
            h5PlayerWebView.evaluateJavascript(String.format("seekTo(%s)", msec/1000), null);
        } else {
            if (!isInitFinished) return;
            try {
                mediaPlayer.seekTo(msec);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    // 设置播放倍速
    public void setPlayerSpeed(float newSpeed) {
        // The MediaPlayer gets an adjusted rate: 0.5 becomes 0.65, 1.5 becomes 1.35 and 2 becomes
        // 1.7. Other values pass through unchanged. The page and the stored speed keep the
        // requested value.
        float realSpeed = newSpeed;
        if (newSpeed == 0.5f) { realSpeed += 0.15f; }
        else if (newSpeed == 1.5f) { realSpeed -= 0.15f; }
        else if (newSpeed == 2) { realSpeed -= 0.30f; }
        speed = newSpeed;

        if (h5PlayerWebView.getAlpha() == 1) { // H5播放
            h5PlayerWebView.evaluateJavascript(String.format("setPlaySpeed(%s)", newSpeed), null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                final int pos0 = getCurrentPosition();

                PlaybackParams params = mediaPlayer.getPlaybackParams();
                params.setSpeed(realSpeed);
                mediaPlayer.setPlaybackParams(params);

                // 一秒后进度未变化则从当前位置重新开始播放
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int pos1 = getCurrentPosition();
                        if ((isPlaying() && pos0 > 0 && pos1 == pos0)) {
                            HUAN_F.log("\u64ad\u653e\u4e2d\u8bbe\u7f6e\u500d\u7387\u4f1a\u505c\u6b62");
                            String tmpSrc = src;
                            src = "";
                            begin = getCurrentPosition();
                            start(tmpSrc);
                        }
                    }
                }, 1000);
            } catch (IllegalStateException e) {
                HUAN_F.log(e.getMessage());
            }
        }
    }

    // 获取当前播放时间
    public int getCurrentPosition() {
        // Before initialisation both backends report 0, which callers such as seekTo and the
        // history save rely on.
        if (!isInitFinished) return 0;
        if (h5PlayerWebView.getAlpha() == 1) { // H5播放
            return h5PlayerCurrentTime;
        } else {
            return mediaPlayer.getCurrentPosition();
        }
    }

    // 获取总时间
    public int getDuration() {
        if (!isInitFinished) return 0;
        if (h5PlayerWebView.getAlpha() == 1) { // H5播放
            return h5PlayerDuration;
        } else {
            return mediaPlayer.getDuration();
        }
    }

    // 播放器会用到的各种状态接口
    public interface MediaPlayerListener {
        void onStart(boolean play); // false暂停，true播放
        void onRequestFinished(); // 请求播放地址结束
        void onRequestStart(); // 请求播放地址开始
        void onError(int what, String error); // 播放失败
        void onMediaButtonNext(boolean isNext, boolean success, Map nextChapter); // 耳机上一首下一首
        void showProgressUI(int curTime, int totalTime); // 展示播放进度(毫秒)
        void showTimeDialog(boolean clear); // 定时按时间或按章节播完
    }
    /**
     * One listener at a time; setting a new one replaces the old, and null silences all callbacks.
     */
    private MediaPlayerListener listener;
    public void setMediaPlayerListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * -1 means that sleep limit is off. The cur counters count playing seconds and finished
     * chapters. All four are only changed by the ticker thread and end().
     */
    private int stopPlaytime = -1;
    private int curPlaytime = 0;
    private int stopPlayChapter = -1;
    private int curPlayChapter = 0;
    private volatile boolean stopThread = false;

    // 耳机消息处理
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Log.e("handleMessage  ",""+what);

            Bundle data = msg.getData();
            switch (what) {
                case 1:
                    // Remote control is ignored unless config allows it. One click toggles
                    // playback, two go to the next chapter, three to the previous one, and other
                    // counts do nothing.
                    if (!config.getAllowRemoteControl()) break;

                    int clickCount = data.getInt("clickCount", 1);
                    if (clickCount == 1) { // 单击 暂停/播放
                        playOrPause();
                    } else if (clickCount == 2) { // 双击 下一首
                        next(true);
                    } else if (clickCount == 3) { // 三击 上一首
                        next(false);
                    }
                    break;
                case 10:
                    if (!config.getStopPlayOnHeadsetPullOut()) break;
                    int state = data.getInt("state", 0);
                    // State 0 means unplugged. Playback is paused only if it is playing, so
                    // unplugging never starts playback.
                    if (state == 0 && isPlaying()) {
                        playOrPause(); // stop
                    }
                    break;
                case 100:
                    if (!config.getAllowRemoteControl()) break;
                    int keycode = data.getInt("key_code");
                    long eventTime = data.getLong("event_time");
                    boolean isLongPress = false;
                    // event_time is how long the key was held in milliseconds. Next or previous
                    // held for more than 2000 ms does nothing.
                    if(eventTime > 2000){
                        isLongPress = true;
                    }
                    switch (keycode) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            playOrPause();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            if(isLongPress){
                            } else
                                next(true);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            if(isLongPress){
                            } else
                                next(false);
                            break;
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                            playOrPause();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Static so the static receiver and its timer tasks can reach the running service. It stays
     * null until onStartCommand runs.
     */
    private static MyHandler headsetHandler; // 耳机消息

    // 耳机和音量键监听
    public static class MediaButtonReceiver extends BroadcastReceiver {
        /**
         * Static so presses delivered to different receiver instances add to one count; the timer
         * task resets it after sending.
         */
        private static int clickCount;
        private Timer timer = new Timer();

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("MediaButtonReceiver","receive");

            String intentAction = intent.getAction();
            Message msg = Message.obtain();
            msg.what = 100;
            Bundle data = new Bundle();
            if (Intent.ACTION_HEADSET_PLUG.equals(intentAction)) { // 耳机插拔
                msg.what = 10;
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", 0);
                    if (state == 0) {
                        Toast.makeText(context, HUAN_AbStrUtil.l10n("\u8033\u673a\u672a\u8fde\u63a5"), Toast.LENGTH_LONG).show();
                    } else if (state == 1) {
                        Toast.makeText(context, HUAN_AbStrUtil.l10n("\u8033\u673a\u5df2\u8fde\u63a5"), Toast.LENGTH_LONG).show();
                    }
                    data.putInt("state", state);
                    msg.setData(data);
                }
            } else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (null == event)
                    return;
                int keyAction = event.getAction();
                // Only key release is handled, so each press counts once.
                if (keyAction != KeyEvent.ACTION_UP)
                    return;
                // The first release starts a one-second timer, and later releases within that
                // second only add to the count. Three quick presses send clickCount 3, which goes
                // to the previous chapter.
                if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
                    clickCount++;
                    if (clickCount == 1) {
                        HeadsetTimerTask headsetTimerTask = new HeadsetTimerTask();
                        timer.schedule(headsetTimerTask, 1000); // 1000毫秒延迟后回调run方法
                    }
                    return;
                }
                int keyCode = event.getKeyCode();
                // The press duration comes from the key's down and up times, not from the clock at
                // delivery.
                long eventTime = event.getEventTime() - event.getDownTime(); // 按键持续时间
                data.putInt("key_code", keyCode);
                data.putLong("event_time", eventTime);
                msg.setData(data);
            } else {
                // Any other action is dropped without sending a message.
                return;
            }
            if (headsetHandler != null) headsetHandler.sendMessage(msg);
        }

        /**
         * Sends the accumulated click count and resets it so the next press starts a new group.
         */
        class HeadsetTimerTask extends TimerTask {
            @Override
            public void run() {
                try {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    Bundle data = new Bundle();
                    data.putInt("clickCount", clickCount);
                    msg.setData(data);
                    if (headsetHandler != null) headsetHandler.sendMessage(msg);
                    clickCount = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

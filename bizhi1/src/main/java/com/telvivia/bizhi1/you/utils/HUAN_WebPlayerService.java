/*
 * Plays a web page's audio from a WebView inside a foreground service, with a looping silent track
 * running alongside it. onStartCommand must run first, because it builds the WebView inside the
 * current activity's view. Bound clients reach the service through MyBinder and then call loadUrl,
 * which starts the silent track, posts the notification through setBookDic, loads the first
 * chapter URL and records the book in history. When the page finishes loading and the view's alpha
 * is still 1, a 100 ms timer injects the stored scripts and polls isPlaying(). The poll updates
 * isPlaying and pauseTimes and tells the listener when playback starts or stops. onDestroy removes
 * the notification, blanks the page, cancels the timer and releases the silent player.
 */
package com.telvivia.bizhi1.you.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.activity.HUAN_PublicActivity;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.telvivia.bizhi1.pub.utils.HUAN_BookMark;
import com.telvivia.bizhi1.you.activity.HUAN_YouRadioPlayerActivity;
import com.example.guard.HUAN_ABC;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_DataRequest;
import com.example.guard.HUAN_F;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HUAN_WebPlayerService extends Service {

    /**
     * Replaced on every onStartCommand; play, resetH5Player and loadUrl dereference it, so they
     * depend on onStartCommand having run.
     */
    public WebView loadWebView;
    /**
     * Last state reported by the page's isPlaying(); the listener is called only when this value
     * flips.
     */
    boolean isPlaying = false;
    /**
     * Counts consecutive polls in which the page reported not playing, and is reset to 0 by a
     * playing reply. It is injected before the poll, so after 3 non-playing replies the next tick
     * injects var $pauseTimes=3.
     */
    int pauseTimes = 0;
    Map bookDic;
    /**
     * onStart(true) fires when playback begins and onStart(false) when it stops.
     */
    public interface RadioPlayerListener {
        void onStart(boolean flag);
    }
    RadioPlayerListener listener;

    //开启前台服务
    public void setBookDic(Map bookDic) {
        // Keeps the map for setHistoryBookMark, then rebuilds the notification; loadUrl calls this
        // on each load, so the notification follows the current book.
        this.bookDic = bookDic;
        //创建NotificationManager
        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //Android 8.0 上需添加渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Sound is cleared so the notification arrives silently.
            NotificationChannel channel = new NotificationChannel("channelId", "channelName", NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);//创建渠道
        }
        //创建Notification
        Intent intent = new Intent(this, HUAN_YouRadioPlayerActivity.class);
        // The filtered book travels as JSON under KEY_BOOK, so tapping the notification reopens
        // the player for this book; SINGLE_TOP reuses an instance already on top.
        intent.putExtra("KEY_BOOK", HUAN_F.toJsonStr(HUAN_DataRequest.filterBookDic(bookDic)));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, a new book overwrites the extras of the
        // earlier pending intent instead of leaving stale ones.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //创建通知栏
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.appicon)
                .setContentTitle(String.format("%s  %s", HUAN_ABC.shared().displayName, HUAN_AbStrUtil.l10n(HUAN_F.getStr(bookDic, "title"))))
                .setContentText(HUAN_AbStrUtil.l10n("点击进入播放界面"))
                .setContentIntent(pi);
        // On API 26+ a notification must name an existing channel, here the one created above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("channelId");
        }
        // startForeground always uses id 1, so each book replaces the same notification.
        Notification notification=builder.build();
        //创建 前台服务、通知栏、并制定channelId
        startForeground(1,notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The old view is blanked and detached first, so repeated starts do not stack WebViews.
        if(loadWebView != null){
            loadWebView.loadData("", "", "");
            HUAN_F.delView(loadWebView);
        }
        loadWebView = new WebView(HUAN_D.curActivity);
        // The view is placed below the status and navigation bars and leaves 50 px at the bottom.
        // For example, with a status bar of 24, a navigation bar of 44 and a screen height of 800,
        // top is 68 and height is 800-(68+50)=682.
        FrameLayout.LayoutParams flp = HUAN_D.FRAME(0, HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR, HUAN_D.WIDTH_SCREEN(), HUAN_D.HEIGHT_SCREEN() - (HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR + 50));
        HUAN_PublicActivity viewController = (HUAN_PublicActivity) HUAN_D.curActivity;
        viewController.selfview.addView(loadWebView, flp);
        WebSettings wSet = loadWebView.getSettings();
        // All control runs through evaluateJavascript, and autoplay without a user gesture lets
        // play() start audio unattended.
        wSet.setJavaScriptEnabled(true);
        wSet.setDomStorageEnabled(true);
        wSet.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        wSet.setMediaPlaybackRequiresUserGesture(false);
        wSet.setLoadWithOverviewMode(true);
        wSet.setUseWideViewPort(true);

        // START_STICKY lets the system recreate the service after a kill and call this again with
        // a null intent, which this method never reads.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder on each bind; clients use getService to call loadUrl and
        // setRadioPlayerListener.
        return new MyBinder();
    }
    public class MyBinder extends Binder {
        public HUAN_WebPlayerService getService() {
            return HUAN_WebPlayerService.this; // 返回当前的服务对象
        }
    }
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
    @Override
    public void onDestroy() {
        stopForeground(true);
        resetH5Player();
        if (silentPlayer != null) {
            silentPlayer.release();
            silentPlayer = null;
        }
        super.onDestroy();
    }

    //播放无声的音乐
    private MediaPlayer silentPlayer;
    private String webJS;
    private String localJS;
    /**
     * The map needs a chapterUrlArr list, whose first entry is loaded; both scripts are stored for
     * every timer tick.
     */
    public void loadUrl(Map bookDic, String $webJS, String $localJS) {
        try {
            //设置无声的音乐
            if(silentPlayer == null){
                silentPlayer = new MediaPlayer();
                silentPlayer.setLooping(true);
            }
            // setDataSource is valid only on an idle player, so reset comes first on every load;
            // reset also clears looping, so it is set again.
            silentPlayer.reset();
            silentPlayer.setLooping(true);
            // An asset lives inside the APK, so its offset and length must be passed; the
            // descriptor can be closed once the data source is set.
            AssetFileDescriptor afd = HUAN_D.rootApp.getAssets().openFd("silent.mp3");
            silentPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            silentPlayer.prepare();
            silentPlayer.start();
        }catch (Exception e){
            // Failures are only logged; the page still loads without the silent track.
            Log.e("silentPlayer", e.getMessage() + "");
        }
        setBookDic(bookDic);
        this.webJS = $webJS;
        this.localJS = $localJS;
        // A fresh client per load replaces the previous one on the same view.
        loadWebView.setWebViewClient(new WebViewClient(){
            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
                return super.shouldInterceptRequest(webView, request);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true cancels default handling, so http(s) links load in this view and
                // all other schemes are dropped.
                if(url.startsWith("http")){
                    webView.loadUrl(url);
                }
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // A new WebView has alpha 1 and resetH5Player sets it to 0, so a page that
                // finishes after a reset does not restart playback.
                if(loadWebView.getAlpha() == 1){
                    play();
                    timerPlay();
                }
            }
        });
        String s = HUAN_F.getStr(HUAN_F.getList(bookDic, "chapterUrlArr"), 0);
        loadWebView.loadUrl(s);
        setHistoryBookMark();
    }
    private Timer webViewTimer;
    private void timerPlay(){
        // The null check keeps a single timer, so repeated page finishes do not stack timers until
        // resetH5Player clears the reference.
        if(webViewTimer == null){
            webViewTimer = new Timer();
            final TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    ((Activity)loadWebView.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A tick queued before cancel can still run, and this check drops it.
                            if(webViewTimer == null){
                                return;
                            }
                            // Both scripts are evaluated again every 100 ms, so their definitions
                            // are restored after the page navigates.
                            loadWebView.evaluateJavascript(webJS, null);
                            loadWebView.evaluateJavascript(localJS, null);
                            loadWebView.evaluateJavascript("var $pauseTimes=" + pauseTimes + ";", null);
                            loadWebView.evaluateJavascript("getJson()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {

                                }
                            });
                            loadWebView.evaluateJavascript("isPlaying()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    // The callback gets the JavaScript result as JSON text, so
                                    // both 1 and "1" count as playing.
                                    if(value.contains("1") ){
                                        if(isPlaying == false){//开始
                                            isPlaying = true;
                                            if(listener != null){
                                                listener.onStart(true);
                                            }
                                        }
                                        pauseTimes = 0;
                                    }else{
                                        if(isPlaying == true){//结束
                                            isPlaying = false;
                                            if(listener != null){
                                                listener.onStart(false);
                                            }
                                        }
                                        pauseTimes ++;
                                    }
                                }
                            });
                        }
                    });

                }
            };
            // Starts at once and repeats every 100 ms.
            webViewTimer.schedule(timerTask, 0, 100);
        }
    }
    public void play() {
        loadWebView.evaluateJavascript("play()", null);
    }
    void resetH5Player(){
        // Clearing the timer reference lets the next timerPlay create a new timer.
        loadWebView.loadData("", "", "");
        loadWebView.setAlpha(0);
        if(webViewTimer != null) {
            webViewTimer.cancel();
            webViewTimer = null;
        }
    }
    //保存历史播放
    public void setHistoryBookMark() {
        // bookDic is only set by setBookDic, so nothing is saved before a book has been loaded.
        if(bookDic == null){
            return;
        }
        Map mp;
        String bookID = HUAN_F.getStr(bookDic, "ID");
        HUAN_BookMark bookMark = new HUAN_BookMark();
        bookMark.setBookID(bookID);
        bookMark.setBookName(HUAN_F.getStr(bookDic, "title"));
        bookMark.setChapterID(bookID);
        bookMark.setChapterName("");
        bookMark.setDesc("");
        Gson gson = new Gson();
        String jsonStr = gson.toJson(bookMark);

        // A history entry is the filtered book plus the bookmark JSON stored under
        // kXiaoBookmarkStr.
        Map bookMap = new HashMap();
        bookMap.putAll(HUAN_DataRequest.filterBookDic(bookDic));
        bookMap.put("kXiaoBookmarkStr", jsonStr);

        Map dic = HUAN_F.toMap(HUAN_F.read("FILE_XIAO_readedArrDic.json"));
        List<Map> listmp = HUAN_F.getList(dic, "bookArr");
        Iterator<Map> itr = listmp.iterator();
        // Removing earlier entries with the same ID and inserting at index 0 keeps each book once,
        // most recent first.
        while (itr.hasNext()) {
            mp = itr.next();
            if (bookID.equals(HUAN_F.getStr(mp, "ID"))) {
                itr.remove();
            }
        }
        listmp.add(0, bookMap);
        // One entry is added per call, so dropping the last keeps the cap. For example, 100
        // entries plus a new book gives 101, and the oldest is dropped; a book already present
        // gives 99+1 and nothing is dropped.
        if(HUAN_F.len(listmp) > 100){
            listmp.remove(HUAN_F.len(listmp) - 1);
        }
        dic.put("bookArr", listmp);
        HUAN_F.write("FILE_XIAO_readedArrDic.json", dic);
    }

   public void setRadioPlayerListener(RadioPlayerListener $listener){
       // Only one listener is kept, and a later call replaces it; null is allowed because each
       // callback checks for it.
       this.listener = $listener;
   }
}

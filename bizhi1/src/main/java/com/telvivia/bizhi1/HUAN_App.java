/*
 * Sets up the application process and reacts when it comes to the front. onCreate stores the
 * instance in static fields, seeds a traditional-script preference, loads cached topics from a
 * file, configures downloads and registers lifecycle callbacks that count started activities to
 * track foreground and background. applicationDidBecomeActive needs curActivity set; it may open
 * the unlock screen, then requests a key whose completion broadcasts, refreshes topics and starts
 * crash reporting once, then queues native and interstitial ads. Topics and their fetch time sit
 * in static maps shared with the rest of the app.
 */
package com.telvivia.bizhi1;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import androidx.annotation.NonNull;

import com.telvivia.bizhi1.passwordset.HUAN_DefaultPatternCheckingActivity;
import com.telvivia.bizhi1.passwordset.HUAN_PatternHelper;
import com.telvivia.bizhi1.pub.activity.HUAN_PublicActivity;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.telvivia.bizhi1.pub.utils.HUAN_SharedPreferencesUtils;
import com.example.guard.HUAN_ABC;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_DataRequest;
import com.example.guard.HUAN_F;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

public class HUAN_App extends Application {

    /**
     * Assigned in onCreate, so it is null until the process has created the application.
     */
    public static HUAN_App rootApp;
    /**
     * Topic data, loaded from the cache file at startup and replaced only by a non-empty server
     * response.
     */
    public static Map topicDicM;
    /**
     * Holds the topic fetch time in memory only; onCreate makes it empty, so it does not survive a
     * restart.
     */
    public static Map timestampDicM;
    public Handler   mainHandler = new Handler(Looper.getMainLooper());
    public Map nativeAdMapM;
    public Map nativeAdBindViewMapM;
    public Map nativeAdBookDicMapM;
    /**
     * Counts key completions that started crash reporting, so that step runs at most once per
     * process.
     */
    private int activeTimes = 0;

    private HUAN_DataRequest getTopicRequest;

    // 全局默认的下拉刷新头部和上拉加载底部
    static {
        // Set in a static block so the defaults are in place before any refresh layout is
        // inflated.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            @NonNull
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                return new ClassicsHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            @NonNull
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                // Footer icons are drawn at size 20 in place of the library default.
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HUAN_D.rootApp = this;
        rootApp = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			// From API 24 up, replaces the VM policy with one that has no checks enabled.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		}

        if (HUAN_F.len(HUAN_F.match("/Hant|zh-TW|zh-HK/", rootApp.getResources().getConfiguration().locale.toLanguageTag())) > 0) {
            // Reading the same key with two defaults tells an unset key apart, if getParam returns
            // a stored value when one exists: a stored value gives the same answer both times, so
            // false then true only comes from the defaults. An unset key is then written as true.
            Boolean oldWithDefault = (Boolean) HUAN_SharedPreferencesUtils.getParam(rootApp.getApplicationContext(), "KEY_PREFERENCE_USE_FANTI", false);
            Boolean newWithDefault = (Boolean) HUAN_SharedPreferencesUtils.getParam(rootApp.getApplicationContext(), "KEY_PREFERENCE_USE_FANTI", true);
            if (!oldWithDefault && newWithDefault) {
                // 跟随系统
                HUAN_SharedPreferencesUtils.setParam(rootApp.getApplicationContext(), "KEY_PREFERENCE_USE_FANTI", true);
            }
        }
        timestampDicM = new HashMap();
        topicDicM = HUAN_F.toMap(HUAN_F.read("FILE_topicDic20150324.json"));
        // Downloads use plain URL connections with 15 000 ms, that is 15 second, connect and read
        // timeouts.
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15_000) // set connection timeout.
                        .readTimeout(15_000) // set read timeout.
                )).commit();

        // Registered last, so counting starts only after the shared state above exists.
        initBackgroundCallBack();
    }

    public void applicationDidBecomeActive() {
        // curActivity must be set before this runs. The lock screen is not launched again while it
        // is already in front, or when no pattern is stored. Over the start screen it is left to
        // that screen, which opens it over the tab screen.
        if (HUAN_F.len(HUAN_F.match("HUAN_DefaultPatternCheckingActivity|HUAN_YouStartActivity", rootApp.curActivity.getLocalClassName())) == 0 && !HUAN_AbStrUtil.isEmpty(new HUAN_PatternHelper().getFromStorage())) {
            // 要验证密码
            Bundle bundle = new Bundle();
            bundle.putInt("TYPE", HUAN_DefaultPatternCheckingActivity.TYPE_UNLOCK);
            Intent intent = new Intent(getApplicationContext(), HUAN_DefaultPatternCheckingActivity.class);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        // 初始化ABC
        HUAN_ABC.shared().delegate = new HUAN_ABC.ABCDelegate() {
            // The delegate is replaced on every call; clearing it on completion keeps one key
            // result from being handled twice.
            @Override
            public void getMobKeyFinished() {
                // 避免重复调用。做收尾操作。
                HUAN_ABC.shared().delegate = null;

                // Notifies receivers listening for the action named by VID that the key is ready.
                sendBroadcast(new Intent(HUAN_ABC.shared().VID));

                // 获取主题
                getTopic();

                if (activeTimes == 0) {
                    // bugly初始化
                    activeTimes++;
                    // The crash-report ID is looked up under identifier in the buglyID map of the
                    // public parameters; an empty result skips initialization.
                    String BUGLY_APP_ID = HUAN_F.getStr(HUAN_F.getMap(HUAN_ABC.shared().publicParamDicM, "buglyID"), HUAN_ABC.shared().identifier);
                    if (HUAN_F.len(BUGLY_APP_ID) > 0) {
                        CrashReport.initCrashReport(getApplicationContext(), BUGLY_APP_ID, false);
                    }
                }
            }
        };
        // Called only after the delegate is set, so the completion callback is in place.
        HUAN_ABC.shared().getMobKey();

        //广告流程
        HUAN_PublicAd.shared().addNative();
        // The interstitial is queued one second after the native ad request, on the main thread.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HUAN_PublicAd.shared().addInterstitial();
            }
        }, 1000);
    }

    // 获取话题
    public void getTopic() {
        // Refetches when no topics are cached or the stamp is older than 24*60*60*3 = 259200,
        // three days if time() counts seconds.
        if (HUAN_F.len(topicDicM.keySet()) == 0 || (HUAN_F.time() - HUAN_F.getDouble(timestampDicM, "TMP_topicStamp") > (24 * 60 * 60 * 3))) {
            // Cancelling the earlier request keeps a slow, stale reply from overwriting a newer
            // one.
            if (getTopicRequest != null) {
                getTopicRequest.cancel();
            }
            getTopicRequest = new HUAN_DataRequest(new HUAN_DataRequest.DataRequestDelegate() {
                @Override
                public void finishedBlock(Map respDic) {
                    // An empty response leaves the cache and stamp unchanged, so the next call
                    // retries.
                    if (HUAN_F.len(respDic.keySet()) > 0) {
                        topicDicM = new HashMap(respDic);
                        HUAN_F.write("FILE_topicDic20150324.json", topicDicM);

                        timestampDicM.put("TMP_topicStamp", HUAN_F.time());
                        HUAN_F.getList(topicDicM, "fontArr");
                        HUAN_F.getList(topicDicM, "voiceArr");
                    }
                }
            }, false, false);
            Map postDic = new HashMap();
            postDic.put("source", "app");
            getTopicRequest.getTopic(postDic);
        }
    }

    // 杀死APP进程
    public static void killApp() {
        // Ends the process at once; no further activity or application callbacks run.
        System.exit(0);
    }

    private int appCount = 0;
    /**
     * Starts true so the very first started activity counts as a return to the front.
     */
    private Boolean isRunInBackground = true;
    public HUAN_PublicActivity curActivity;

    /**
     * 通过统计已启动的Activity个数，监测应用从后台回到前台和进入后台的时机。
     */
    private void initBackgroundCallBack() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Each start is paired with one stop, so appCount is the number of started
                // activities.
                HUAN_App.this.appCount++;
                if (HUAN_App.this.isRunInBackground) {
                    //back to front
                    back2App(activity);
                    System.out.println("APP:应用从后台回到前台 需要做的操作");
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                HUAN_App.this.appCount--;
                // Zero means no activity is visible; switching between two activities never hits
                // zero because the next one starts before the previous one stops.
                if (HUAN_App.this.appCount == 0) {
                    //enter background
                    leaveApp(activity);
                    System.out.println("APP:应用进入后台 需要做的操作");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void back2App(Activity activity) {
        isRunInBackground = false;
    }

    private void leaveApp(Activity activity) {
        isRunInBackground = true;
    }

}

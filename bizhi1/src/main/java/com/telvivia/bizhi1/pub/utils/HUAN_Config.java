/*
 * A process-wide settings holder for playback. It has two in-memory counters and three boolean
 * switches that are stored in shared preferences. Each setter writes both the field and storage.
 * Each getter rereads storage, with a default of true, and refreshes the field, so the stored
 * value always wins over the cached one. Storage access goes through HUAN_App.rootApp rather than
 * mContext, so that application object must exist before any getter or setter runs.
 */
package com.telvivia.bizhi1.pub.utils;

import android.content.Context;

import com.telvivia.bizhi1.HUAN_App;

public class HUAN_Config {

    private static HUAN_Config xiaoConfig;
    private Context mContext;

    /**
     * Plain public fields, not persisted; -1 is their starting value and is lost on process
     * restart.
     */
    public int stopPlayTime = -1;//暂停时间
    public int stopPlayChapter = -1;//停止播放章节数量

    private boolean autoPlayChapter = true;//是否自动播放下一章
    private boolean allowRemoteControl = true;//是否启用远程控制
    private boolean stopPlayOnHeadsetPullOut = true;//耳机拔出停止播放

    private HUAN_Config(Context context){
        // Keeps the application context so the singleton does not hold a shorter-lived context
        // such as an Activity.
        this.mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls create a single instance; the context passed on later
     * calls is ignored.
     */
    public synchronized static HUAN_Config createConfig(Context context){
        if(xiaoConfig == null){
            xiaoConfig = new HUAN_Config(context);
        }
        return xiaoConfig;
    }

    /**
     * A null argument would fail when unboxed into the primitive field before anything is stored.
     */
    public void setAutoPlayChapter(Boolean autoPlayChapter) {
        this.autoPlayChapter = autoPlayChapter;
        HUAN_SharedPreferencesUtils.setParam(HUAN_App.rootApp.getApplicationContext(), "KEY_PREFERENCE_AUTO_PLAY", autoPlayChapter);
    }

    public boolean getAutoPlayChapter() {
        // The cast holds because a Boolean default makes getParam take its Boolean branch and
        // return a boxed Boolean.
        this.autoPlayChapter = (boolean) HUAN_SharedPreferencesUtils.getParam(HUAN_App.rootApp.getApplicationContext(), "KEY_PREFERENCE_AUTO_PLAY", true);
        return autoPlayChapter;
    }


    public void setAllowRemoteControl(Boolean allowRemoteControl) {
        this.allowRemoteControl = allowRemoteControl;
        HUAN_SharedPreferencesUtils.setParam(HUAN_App.rootApp.getApplicationContext(), "KEY_PREFERENCE_ALLOW_REMOTE_CONTROL", allowRemoteControl);
    }

    public boolean getAllowRemoteControl() {
        this.allowRemoteControl = (boolean) HUAN_SharedPreferencesUtils.getParam(HUAN_App.rootApp.getApplicationContext(), "KEY_PREFERENCE_ALLOW_REMOTE_CONTROL", true);
        return allowRemoteControl;
    }

    public void setStopPlayOnHeadsetPullOut(Boolean stopPlayOnHeadsetPullOut) {
        this.stopPlayOnHeadsetPullOut = stopPlayOnHeadsetPullOut;
        HUAN_SharedPreferencesUtils.setParam(HUAN_App.rootApp.getApplicationContext(), "KEY_PREFERENCE_StopPlayOnHeadsetPullOut", stopPlayOnHeadsetPullOut);
    }

    public boolean getStopPlayOnHeadsetPullOut() {
        this.stopPlayOnHeadsetPullOut = (boolean) HUAN_SharedPreferencesUtils.getParam(HUAN_App.rootApp.getApplicationContext(), "KEY_PREFERENCE_StopPlayOnHeadsetPullOut", true);
        return stopPlayOnHeadsetPullOut;
    }


}

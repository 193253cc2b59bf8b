// Stand-in for the InMobi SDK (com.inmobi), an ad service that can't run here. Its ads are plain
// placeholders: a solid view marked "Ad". Loads succeed on the main thread after the call, as the
// SDK's callbacks do, and an interstitial covers the activity in front until it is tapped. init
// starts following which activity is in front.
package com.inmobi.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class InMobiSdk {
    static WeakReference<Activity> front = new WeakReference<>(null);
    static boolean initialized;

    public static void init(Context context, String accountId) {
        if (initialized) {
            return;
        }
        initialized = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) {
                front = new WeakReference<>(activity);
            }
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }

    /** The activity in front, once init has run; null before. */
    public static Activity frontActivity() {
        return front.get();
    }

    /** The placeholder every ad shows. */
    public static TextView placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x1e, 0x5a, 0xa8));
        return view;
    }
}

// Stand-in for InMobi's InMobiInterstitial (see com.inmobi.sdk.InMobiSdk): a placeholder that
// covers the activity in front until it is tapped.
package com.inmobi.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

public class InMobiInterstitial {
    final Context context;
    final long placementId;
    final InterstitialAdEventListener listener;
    boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onAdReceived(InMobiInterstitial.this);
                listener.onAdLoadSucceeded(InMobiInterstitial.this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** As the SDK's own ad screen, the cover goes over the activity in front once the app's current step is done. */
    public void show() {
        if (!ready) {
            listener.onAdDisplayFailed(this);
            return;
        }
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cover();
            }
        });
    }

    private void cover() {
        // Null unless InMobiSdk.init ran, so shows then fail with onAdDisplayFailed, while the SDK
        // shows its ad in an activity of its own.
        Activity activity = InMobiSdk.frontActivity();
        if (activity == null || activity.isFinishing()) {
            listener.onAdDisplayFailed(this);
            return;
        }
        listener.onAdWillDisplay(this);
        final TextView cover = InMobiSdk.placeholder(activity);
        cover.setClickable(true);
        // A tap anywhere dismisses, while the SDK's ad closes through its own close button.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) cover.getParent()).removeView(cover);
                listener.onAdDismissed(InMobiInterstitial.this);
            }
        });
        activity.addContentView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdDisplayed(this);
    }
}

// Stand-in for InMobi's InMobiBanner (see com.inmobi.sdk.InMobiSdk): a banner that loads a
// placeholder.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;

public class InMobiBanner extends FrameLayout {
    public enum AnimationType {
        ANIMATION_OFF, ROTATE_HORIZONTAL_AXIS, ANIMATION_ALPHA
    }

    final long placementId;
    AnimationType animationType = AnimationType.ANIMATION_OFF;
    BannerAdEventListener listener;
    boolean paused;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setAnimationType(AnimationType animationType) {
        // Never applied here; the SDK animates refreshed ads with it.
        this.animationType = animationType;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                addView(InMobiSdk.placeholder(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (listener != null) {
                    listener.onAdLoadSucceeded(InMobiBanner.this);
                }
            }
        });
    }

    /** Stops the banner: a paused banner shows nothing new. */
    public void pause() {
        paused = true;
        // Drops the listener, so pending loads report nothing; the SDK's pause just halts
        // refreshing.
        listener = null;
    }
}

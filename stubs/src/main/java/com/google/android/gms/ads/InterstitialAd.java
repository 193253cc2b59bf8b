// Stand-in for Google Mobile Ads' InterstitialAd (see MobileAds): a placeholder that covers the
// activity in front until it is tapped.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class InterstitialAd {
    final Context context;
    String adUnitId;
    AdListener adListener;
    boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads without an ad unit ID, which the SDK refuses with an IllegalStateException.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** As the SDK's own ad screen, the cover goes over the activity in front once the app's current step is done. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cover();
            }
        });
    }

    private void cover() {
        // Needs MobileAds.initialize to have run; otherwise nothing shows and no callback comes,
        // while the SDK opens its own activity.
        Activity activity = MobileAds.front.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final TextView cover = MobileAds.placeholder(activity);
        cover.setClickable(true);
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) cover.getParent()).removeView(cover);
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
        activity.addContentView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdImpression();
        }
    }
}

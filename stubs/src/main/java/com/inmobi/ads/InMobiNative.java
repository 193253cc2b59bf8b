// Stand-in for InMobi's InMobiNative (see com.inmobi.sdk.InMobiSdk): a native ad whose content
// names a placeholder and whose primary view is the placeholder itself.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiNative {
    final Context context;
    final long placementId;
    NativeAdEventListener listener;
    JSONObject content;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                try {
                    // Fixed fields, the same for every placement apart from the landing address,
                    // while the SDK fills this from the placement's ad template.
                    content = new JSONObject()
                            .put("title", "Ad")
                            .put("description", "Ad")
                            .put("landingURL", "http://ads.example/" + placementId)
                            .put("rating", "")
                            .put("isVideo", false)
                            .put("screenshots", new JSONObject().put("url", ""));
                } catch (JSONException e) {
                    listener.onAdLoadFailed(InMobiNative.this, new InMobiAdRequestStatus(e.getMessage()));
                    return;
                }
                listener.onAdLoadSucceeded(InMobiNative.this);
            }
        });
    }

    public JSONObject getCustomAdContent() {
        return content;
    }

    /** The placeholder, width pixels wide and half as high. */
    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        // Ignores convertView and parent and builds a new view on each call, while the SDK reuses
        // convertView.
        TextView view = InMobiSdk.placeholder(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, width / 2));
        if (listener != null) {
            listener.onAdImpressed(this);
        }
        return view;
    }

    public void destroy() {
        listener = null;
        content = null;
    }
}
